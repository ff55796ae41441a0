/*
 * Carries a user's input mode and sex, the two values MobileAPI.queryUserPortrait reads and
 * updateUserPortrait can send.
 */
package com.renberia.app.api;

import java.io.Serializable;

public class UserPortrait implements Serializable {

    private InputMode inputMode;
    private Sex sex;

    /**
     * Leaves both fields null until they are set.
     */
    public UserPortrait(){

    }

    public UserPortrait(InputMode inputMode,Sex sex){
        this.inputMode = inputMode;
        this.sex = sex;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(InputMode inputMode) {
        this.inputMode = inputMode;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }
}
