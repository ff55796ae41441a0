/*
 * Declares, for use inside this package only, the immersion settings a config holder must answer:
 * on/off flags, timings and three float text transparencies.
 */
package com.renberia.app.manager.config;

/**
 * 沉浸式体验相关配置
 */
interface IImmerseConfig {
    boolean isOpenImmerse();

    boolean isOpenImmerseAd();

    int getImmerseSpeakHideTime();

    int getImmersionModeSwitch();

    int getImmerseTasteTime();

    boolean isImmerseUnlimited();

    boolean isDefaultImmerseMode();

    float getImmerseUserTextTransparency();

    float getImmerseNpcTextTransparency();

    float getImmerseAsideTextTransparency();
}
