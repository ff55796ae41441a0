/*
 * Fetches the ad slot configurations for the launch screen and for one chat position. Each method
 * hands the HTTP verb, path, optional query map, result class and callback to BaseAPI's shared
 * request helper.
 */
package com.dravavio.adapi;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;

import java.util.Collections;

/**
 * Ad slot configuration for the launch screen and the chat.
 */
public class ADAPI extends BaseAPI {

    public ADAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    public String querySplashAD(APICallback<SplashAD> callback) {
        return request("GET", "/api/v2/ad/splash", null, null, SplashAD.class, callback);
    }

    /**
     * The position is sent as the only query parameter, in an immutable one-entry map.
     */
    public String queryChatAD(String position, APICallback<ChatAD> callback) {
        return request("GET", "/api/v2/ad/chat", Collections.singletonMap("position", position), null,
                ChatAD.class, callback);
    }
}
