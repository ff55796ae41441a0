/*
 * Renders a throwable's full stack trace as one string through utilcode.
 */
package com.dravavio.tool.utils;

/**
 * 异常工具.
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    public static String getFullStackTrace(Throwable throwable) {
        return com.blankj.utilcode.util.ThrowableUtils.getFullStackTrace(throwable);
    }
}
