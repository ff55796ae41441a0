package com.renberia.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a value from JSON object text by a slash-separated path of keys, e.g. "data/plotImgUrl".
 */
public class JsonPathUtils {

    /**
     * The value at path as text (an object or array as its JSON text). Throws when the text is no
     * object, a key on the path is missing, or a step before the last is no object.
     */
    public static String getStringValue(String json, String path) throws JSONException {
        String[] keys = path.split("/");
        return parent(json, keys).getString(keys[keys.length - 1]);
    }

    public static int getIntValue(String json, String path) throws JSONException {
        String[] keys = path.split("/");
        return parent(json, keys).getInt(keys[keys.length - 1]);
    }

    private static JSONObject parent(String json, String[] keys) throws JSONException {
        JSONObject object = new JSONObject(json);
        for (int i = 0; i < keys.length - 1; i++) {
            object = object.getJSONObject(keys[i]);
        }
        return object;
    }
}
