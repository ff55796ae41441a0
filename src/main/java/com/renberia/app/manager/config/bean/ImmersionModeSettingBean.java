/*
 * Read-only holder of immersion mode settings: the fields have getters but no setters or
 * constructor, so each one keeps its Java default unless filled from outside the shown code.
 */
package com.renberia.app.manager.config.bean;

/**
 * Immersion mode settings ("onStart/immersionModeSetting"). Durations are as sent; a transparency
 * of 0 means it was not set (AppConfigManager reads it as 1).
 */
public class ImmersionModeSettingBean {
    /**
     * Booleans default to false, so a missing immersionModeAd or instantImmersionMode reads as
     * off.
     */
    private boolean immersionModeAd;
    private int userWordsDisplayDuration;
    private int immersionModeTasteDuration;
    private boolean instantImmersionMode;
    private float userTextTransparency;
    private float npcTextTransparency;
    private float asideTextTransparency;

    public boolean isImmersionModeAd() {
        return immersionModeAd;
    }

    public int getUserWordsDisplayDuration() {
        return userWordsDisplayDuration;
    }

    public int getImmersionModeTasteDuration() {
        return immersionModeTasteDuration;
    }

    public boolean isInstantImmersionMode() {
        return instantImmersionMode;
    }

    public float getUserTextTransparency() {
        return userTextTransparency;
    }

    public float getNpcTextTransparency() {
        return npcTextTransparency;
    }

    public float getAsideTextTransparency() {
        return asideTextTransparency;
    }
}
