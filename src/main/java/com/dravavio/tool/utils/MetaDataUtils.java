/*
 * Reads a string meta-data value by key from the application's manifest entry through utilcode.
 */
package com.dravavio.tool.utils;

/**
 * 读取 Application 的 meta-data.
 */
public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    public static String getMetaDataInApp(String key) {
        return com.blankj.utilcode.util.MetaDataUtils.getMetaDataInApp(key);
    }
}
