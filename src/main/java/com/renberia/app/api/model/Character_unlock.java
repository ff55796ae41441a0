/*
 * Holds an open flag, an intro text, a list of UnLockScore entries and two counters; only the
 * counters can be set through methods.
 */
package com.renberia.app.api.model;

import java.util.ArrayList;
import java.util.List;

public class Character_unlock {
    private Boolean isopen;
    private  String intro;

    public List<UnLockScore> getUnlock_score() {
        return unlock_score;
    }

    /**
     * Starts empty and has no setter, so the getter hands out this same list, and any change a
     * caller makes to it changes this object.
     */
    private List<UnLockScore> unlock_score = new ArrayList<>();

    public Boolean getOpen() {
        return isopen;
    }


    public String getIntro() {
        return intro;
    }
    public int getMax_counter() {
        return max_counter;
    }

    public void setMax_counter(int max_counter) {
        this.max_counter = max_counter;
    }

    public int getDefault_counter() {
        return default_counter;
    }

    public void setDefault_counter(int default_counter) {
        this.default_counter = default_counter;
    }

    private int max_counter;
    private int default_counter;
}
