/*
 * Speech synthesis request: it posts the text as the "text" field of the body to /api/v2/tts, and
 * the audio URL comes back to the callback as a String. It returns what request() returns, which
 * TTSActionMapping keeps for cancelling.
 */
package com.dravavio.qiwusession;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;

import java.util.HashMap;
import java.util.Map;

/**
 * The service's speech synthesis: text in, URL of the audio out.
 */
public class TTSAPI extends BaseAPI {

    public TTSAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    public String synthesize(String text, APICallback<String> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("text", text);
        return request("POST", "/api/v2/tts", null, body, String.class, callback);
    }
}
