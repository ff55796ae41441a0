/*
 * Posts a count of seconds to the vitality use-time endpoint through BaseAPI.request.
 */
package com.dravavio.vitalityapi;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;

import java.util.Collections;

/**
 * Reports the user's reading time of the day.
 */
public class VitalityApi extends BaseAPI {

    public VitalityApi(QiWuService qiWuService) {
        super(qiWuService);
    }

    public String updateUseTime(int seconds, APICallback<Void> callback) {
        // The body is the one-entry map {"seconds": seconds}; the returned string comes straight
        // from BaseAPI.request.
        return request("POST", "/api/v2/vitality/use-time", null, Collections.singletonMap("seconds", seconds),
                Void.class, callback);
    }
}
