/*
 * Holds an open flag, a switch state, an always-enabled flag, an icon display code and a list of
 * Story entries, each of which wraps one string.
 */
package com.renberia.app.api.model;

import java.util.ArrayList;
import java.util.List;

public class TipsSwitchSettingEntity {

    private Boolean isopen;
    /**
     * switchState starts false, but isopen and always_enabled start null, so unboxing their
     * getters into boolean throws NullPointerException while they are unset.
     */
    private Boolean switchState = false;
    public Boolean getOpen() {
        return isopen;
    }


    public Boolean getSwitchState() {
        return switchState;
    }

    public void setSwitchState(Boolean switchState) {
        this.switchState = switchState;
    }



    public Boolean getAlways_enabled() {
        return always_enabled;
    }

    public void setAlways_enabled(Boolean always_enabled) {
        this.always_enabled = always_enabled;
    }



    private Boolean always_enabled;

    public int getTipsIconDisplay() {
        return tipsIconDisplay;
    }

    public void setTipsIconDisplay(int tipsIconDisplay) {
        this.tipsIconDisplay = tipsIconDisplay;
    }

    private int tipsIconDisplay;

    public List<Story> getActivated_story() {
        return activated_story;
    }

    public void setActivated_story(List<Story> activated_story) {
        this.activated_story = activated_story;
    }

    /**
     * Starts as an empty list, but the setter accepts any list, including null.
     */
    private List<Story> activated_story = new ArrayList<>();

    /**
     * Non-static inner class, so each Story needs an enclosing TipsSwitchSettingEntity.
     */
    public class Story {
        public String getStory() {
            return story;
        }

        public void setStory(String story) {
            this.story = story;
        }

        private  String story;
    }
}
