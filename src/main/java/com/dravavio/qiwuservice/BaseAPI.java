package com.dravavio.qiwuservice;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of every API client. Clients are made by QiWuService.getRequestAPI through their
 * (QiWuService) constructor; requests go through the service, against the registry's host.
 */
public class BaseAPI {

    private final QiWuService qiWuService;

    public BaseAPI(QiWuService qiWuService) {
        this.qiWuService = qiWuService;
    }

    public QiWuService getQiWuService() {
        return qiWuService;
    }

    public <T> String request(String method, String url, boolean withToken, Map<String, String> headers,
                              Map<String, String> query, String body, boolean unwrap, Class<T> cls,
                              APICallback<T> callback) {
        return qiWuService.request(method, url, withToken, headers, query, body, unwrap, cls, callback);
    }

    /**
     * Authorised request whose reply data is mapped to the given type; a non-null body object is
     * sent as JSON.
     */
    protected <T> String request(String method, String path, Map<String, String> query, Object body,
                                 Type type, APICallback<T> callback) {
        return qiWuService.send(method, concatRequestURL(path), true, null, query,
                body == null ? null : new Gson().toJson(body), true, type, callback);
    }

    protected String concatRequestURL(String path) {
        return qiWuService.serviceURL(path);
    }

    protected String mapToJsonString(Map<String, ?> map) {
        return new Gson().toJson(map);
    }
}
