/*
 * Logcat logging at debug, info and error level, plus debug with an explicit tag; each varargs
 * array goes to utilcode as is.
 */
package com.dravavio.tool.utils;

/**
 * Logcat 日志, 交给 utilcodex 的 LogUtils.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        com.blankj.utilcode.util.LogUtils.d(contents);
    }

    public static void i(Object... contents) {
        com.blankj.utilcode.util.LogUtils.i(contents);
    }

    public static void e(Object... contents) {
        com.blankj.utilcode.util.LogUtils.e(contents);
    }

    public static void dTag(String tag, Object... contents) {
        com.blankj.utilcode.util.LogUtils.dTag(tag, contents);
    }
}
