package com.renberia.app.manager.config;

/**
 * 主界面相关配置
 */
interface IMainConfig {
    /**
     * 是否显示首页续播入口
     */
    boolean isShowMainHistory();

    /**
     * 是否显示点击效果
     *
     * @return true: 显示点击效果
     */
    boolean isShowClickEffect();
}
