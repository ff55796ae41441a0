/*
 * Loads the config object and serves typed lookups from it. take answers straight from config when
 * it is set. Otherwise it queues the lookup in waiting, and only the caller that created waiting
 * sends the request. answer stores the result and runs every queued lookup outside the lock. A
 * failed request stores null, so the next take starts a new fetch; a null success body becomes an
 * empty object.
 */
package com.dravavio.appconfigapi;

import androidx.core.util.Consumer;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.BaseAPI;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's server config tree, fetched once and cached. Values are addressed by key paths
 * ("a/b/c"; a trailing "/" names the whole subtree). A missing value, or a failed fetch, gives
 * null; a failed fetch is tried again by the next call.
 */
public class AppConfigAPI extends BaseAPI {

    /**
     * Null until a fetch succeeds. It is read and written only under this object's lock.
     */
    private JsonObject config;
    /**
     * Non-null exactly while a fetch is in flight. It holds the lookups to run when the fetch
     * ends.
     */
    private List<Runnable> waiting;

    public AppConfigAPI(QiWuService qiWuService) {
        super(qiWuService);
    }

    public void takeStringValue(String key, Consumer<String> consumer) {
        take(key, value -> consumer.accept(value == null ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString()));
    }

    public void takeBooleanValue(String key, Consumer<Boolean> consumer) {
        // Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes" give false.
        // Objects and arrays give null.
        take(key, value -> consumer.accept(value == null || !value.isJsonPrimitive() ? null
                : Boolean.valueOf(value.getAsString())));
    }

    public void takeIntValue(String key, Consumer<Integer> consumer) {
        takeTypeValue(key, Integer.class, consumer);
    }

    public <T> void takeTypeValue(String key, Class<T> cls, Consumer<T> consumer) {
        take(key, value -> {
            T result = null;
            try {
                // A conversion failure, such as text where an Integer is expected, is printed, and
                // the consumer then gets null instead of the exception.
                result = value == null ? null : new Gson().fromJson(value, cls);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            consumer.accept(result);
        });
    }

    /** Answers at once from the cache, else after the (single) fetch in flight ends. */
    private synchronized void take(String key, Consumer<JsonElement> consumer) {
        if (config != null) {
            consumer.accept(find(key));
            return;
        }
        boolean fetching = waiting != null;
        if (!fetching) {
            waiting = new ArrayList<>();
        }
        waiting.add(() -> consumer.accept(find(key)));
        if (fetching) {
            return;
        }
        request("GET", "/api/v2/app/config", null, null, JsonObject.class, new APICallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                answer(result == null ? new JsonObject() : result);
            }

            @Override
            public void onError(ErrorInfo error) {
                answer(null);
            }
        });
    }

    private void answer(JsonObject result) {
        List<Runnable> runnables;
        synchronized (this) {
            config = result;
            runnables = waiting;
            waiting = null;
        }
        // Consumers run after the lock is released. After a failed fetch, each of them gets null
        // because config is null.
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    private synchronized JsonElement find(String key) {
        JsonElement node = config;
        // Empty parts are skipped, so "a//b", "/a/b" and "a/b/" reach the same node, while "" or
        // "/" returns the whole config.
        for (String part : key.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(part);
        }
        // A JSON null value counts as missing.
        return node == null || node.isJsonNull() ? null : node;
    }
}
