package com.dravavio.chatapi;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.QiWuService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one query (with extras such as new_session or the languages) to the story engine.
 */
public class ChatAPI extends BaseAPI {

    public ChatAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    public String chat(String query, Map<String, ?> extras, APICallback<ChatMessage> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("query", query);
        body.put("extras", extras == null ? new HashMap<>() : extras);
        return request("POST", "/api/v2/chat", null, body, ChatMessage.class, callback);
    }
}
