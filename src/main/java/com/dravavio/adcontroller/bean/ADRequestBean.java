/*
 * Serializable request carrying an ad id and a full-screen flag, built from an ADConfig or filled
 * through setters that return the bean for chaining.
 */
package com.dravavio.adcontroller.bean;

import com.dravavio.adapi.ADConfig;

import java.io.Serializable;

public class ADRequestBean implements Serializable {
    private String adId;
    private int fullScreen;//是否需要全屏展示：0：非全屏，1：全屏

    public ADRequestBean() {

    }

    public ADRequestBean(ADConfig adConfig) {
        this.adId = adConfig.getAdId();
        // Requests built from a config always ask for full screen (1); the no-argument constructor
        // leaves the flag at 0.
        this.fullScreen = 1;
    }

    public ADRequestBean setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public int getFullScreen() {
        return fullScreen;
    }

    public ADRequestBean setFullScreen(int fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }
}
