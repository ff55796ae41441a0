/*
 * Parses a color string into a color int through utilcodex's ColorUtils.
 */
package com.dravavio.tool.utils;

/**
 * 颜色工具.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * "#RRGGBB" 或 "#AARRGGBB" 转为颜色值.
     */
    public static int string2Int(String colorString) {
        return com.blankj.utilcode.util.ColorUtils.string2Int(colorString);
    }
}
