/*
 * Sends analytics events to the Umeng SDK with the app's Context, either bare or with string
 * properties; the single-pair form wraps its pair in a map and hands it to the map form.
 */
package com.renberia.app.manager;

import com.dravavio.tool.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports analytics events (with optional string properties) to the analytics SDK.
 */
public class UpdateManager {

    public static void updateAction(String event) {
        MobclickAgent.onEvent(Utils.getApp(), event);
    }

    public static void updateAction(String event, String key, String value) {
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);
        updateAction(event, properties);
    }

    public static void updateAction(String event, Map<String, String> properties) {
        MobclickAgent.onEvent(Utils.getApp(), event, properties);
    }
}
