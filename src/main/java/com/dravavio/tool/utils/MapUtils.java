/*
 * Builds a HashMap from android.util.Pair entries through utilcode; @SafeVarargs silences the
 * generic varargs warning at call sites.
 */
package com.dravavio.tool.utils;

import android.util.Pair;

import java.util.HashMap;

/**
 * Map 工具.
 */
public final class MapUtils {

    private MapUtils() {
    }

    @SafeVarargs
    public static <K, V> HashMap<K, V> newHashMap(Pair<K, V>... pairs) {
        return com.blankj.utilcode.util.MapUtils.newHashMap(pairs);
    }
}
