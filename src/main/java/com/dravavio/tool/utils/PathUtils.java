/*
 * Returns the app's external cache, data and files directory paths as strings, each taken straight
 * from utilcode.
 */
package com.dravavio.tool.utils;

/**
 * App 的外部存储目录.
 */
public final class PathUtils {

    private PathUtils() {
    }

    public static String getExternalAppCachePath() {
        return com.blankj.utilcode.util.PathUtils.getExternalAppCachePath();
    }

    public static String getExternalAppDataPath() {
        return com.blankj.utilcode.util.PathUtils.getExternalAppDataPath();
    }

    public static String getExternalAppFilesPath() {
        return com.blankj.utilcode.util.PathUtils.getExternalAppFilesPath();
    }
}
