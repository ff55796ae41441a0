/*
 * Holds a version requirement string and an on/off state, each with a default; only the state has
 * a setter.
 */
package com.renberia.app.module.main.recommend;

public class UnloginPay {
    private String version = ">=1.0.5";
    private Boolean state = true;

    public String getVersion() {
        return version;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }
}
