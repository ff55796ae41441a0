/*
 * Gives one shared object whose put and get calls all go to utilcode's default preferences file;
 * sp() fetches utilcode's instance on every call, so this class keeps no preferences state of its
 * own.
 */
package com.dravavio.tool.utils;

/**
 * 默认 SharedPreferences 文件的读写, 交给 utilcodex 的 SPUtils.
 */
public final class SPUtils {

    /**
     * Created when the class loads; having no fields, it needs no setup.
     */
    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Fetching per call means nothing from utilcode runs before the first read or write.
     */
    private static com.blankj.utilcode.util.SPUtils sp() {
        return com.blankj.utilcode.util.SPUtils.getInstance();
    }

    public void put(String key, String value) {
        sp().put(key, value);
    }

    public void put(String key, int value) {
        sp().put(key, value);
    }

    public void put(String key, long value) {
        sp().put(key, value);
    }

    public void put(String key, boolean value) {
        sp().put(key, value);
    }

    public String getString(String key) {
        return sp().getString(key);
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return sp().getLong(key);
    }

    public boolean getBoolean(String key) {
        return sp().getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }
}
