/*
 * Reads this app's name and version name through utilcodex's AppUtils.
 */
package com.dravavio.tool.utils;

/**
 * 本 App 的名称与版本.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppName() {
        return com.blankj.utilcode.util.AppUtils.getAppName();
    }

    public static String getAppVersionName() {
        return com.blankj.utilcode.util.AppUtils.getAppVersionName();
    }
}
