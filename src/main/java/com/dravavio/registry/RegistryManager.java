/*
 * Keeps app settings as string values under text keys, read from two layers: values stored with
 * put in the private SharedPreferences file "registry", and defaults parsed from asset files into
 * an in-memory map. get checks the stored layer first and falls back to the defaults, and the
 * typed getters build on get. watch registers a one-shot callback that runs at once if the key
 * already reads the wanted text, or else on the put that stores it. Only put checks pending
 * watches, so defaults loaded later by putAssetsFile never fire one.
 */
package com.dravavio.registry;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide settings under path-like keys ("/QiWu/Service/Host"). An asset file gives defaults
 * ("key=value" lines, "#" comments); values put later are kept in SharedPreferences and win.
 * watch runs a Runnable once the key holds a value.
 */
public class RegistryManager {

    /**
     * Eagerly created single instance; every caller shares the same defaults and pending watches.
     */
    private static final RegistryManager INSTANCE = new RegistryManager();

    /**
     * Filled only by putAssetsFile; a key read from a later line or file replaces the earlier
     * value.
     */
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so put can loop over a snapshot while removing fired watches or while other
     * threads add new ones.
     */
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    public static RegistryManager getInstance() {
        return INSTANCE;
    }

    /**
     * A missing or unreadable asset is printed and swallowed; lines parsed before the failure stay
     * in the defaults.
     */
    public void putAssetsFile(String assetName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Utils.getApp().getAssets().open(assetName), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                // Splits at the first '=', so "a=b=c" stores key "a" with value "b=c".
                int split = line.indexOf('=');
                // split > 0 skips lines with no '=' and lines that begin with '=', such as "=x",
                // which have an empty key.
                if (!line.startsWith("#") && split > 0) {
                    defaults.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(String key, Object value) {
        // Values are stored as text, so put("k", true) stores "true" and getBoolean reads it back.
        String text = String.valueOf(value);
        prefs().edit().putString(key, text).apply();
        for (Watch watch : watches) {
            // remove succeeds only for the caller that actually takes the watch out, so each
            // runnable runs at most once even when two puts of the same value race.
            if (watch.key.equals(key) && watch.value.equals(text) && watches.remove(watch)) {
                // The runnable runs synchronously on the thread that called put.
                watch.runnable.run();
            }
        }
    }

    public String get(String key) {
        // A stored value hides any default for the same key.
        String value = prefs().getString(key, null);
        return value != null ? value : defaults.get(key);
    }

    public String getString(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        // Only "true", in any case, parses as true; any other text that is present gives false,
        // not defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key passes null, which parseInt rejects with NumberFormatException, so
            // both a missing key and non-numeric text give defaultValue.
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean containKey(String key) {
        return get(key) != null;
    }

    /** Runs the runnable once: now when key already holds value, else when it is put. */
    public void watch(String key, String value, Runnable runnable) {
        // value must be non-null, since equals is called on it; the comparison is exact text, as
        // put writes it.
        if (value.equals(get(key))) {
            runnable.run();
        } else {
            watches.add(new Watch(key, value, runnable));
        }
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("registry", Context.MODE_PRIVATE);
    }

    private static class Watch {
        final String key;
        final String value;
        final Runnable runnable;

        Watch(String key, String value, Runnable runnable) {
            this.key = key;
            this.value = value;
            this.runnable = runnable;
        }
    }
}
