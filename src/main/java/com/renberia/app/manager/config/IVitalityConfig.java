package com.renberia.app.manager.config;

/**
 * 活力值相关配置
 */
interface IVitalityConfig {
    /**
     * 是否开启活力值
     */
    boolean isOpenVitality();

    /**
     * 是否开启飞花
     */
    boolean isOpenFlower();
}
