package com.renberia.app.manager.config;

/**
 * 对话会话相关配置，含语音权限申请的控制
 */
interface ISessionConfig {
    /**
     * 初始对话状态
     */
    int getInitialConversationState();

    /**
     * 是否提示
     */
    boolean isCanHitPermission();

    /**
     * 是否可以进行权限申请
     */
    boolean isCanRequestPermission(boolean increment);
}
