/*
 * Looks up strings, colors, drawables and dimensions by resource id in the application's
 * resources.
 */
package com.dravavio.tool.utils;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

/**
 * 读取 App 资源.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int id) {
        return StringUtils.getString(id);
    }

    public static int getColor(int id) {
        return ColorUtils.getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return com.blankj.utilcode.util.ResourceUtils.getDrawable(id);
    }

    /**
     * Unlike the others this reads the resources directly; getDimension returns pixels already
     * scaled by the display density.
     */
    public static float getDimension(int id) {
        return Utils.getApp().getResources().getDimension(id);
    }
}
