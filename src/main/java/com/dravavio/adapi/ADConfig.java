package com.dravavio.adapi;

import java.io.Serializable;

/**
 * One ad slot: the slot id and the ad platform that serves it.
 */
public class ADConfig implements Serializable {

    private String adId;
    private String adPlatformId;

    public String getAdId() {
        return adId;
    }

    public String getAdPlatformId() {
        return adPlatformId;
    }
}
