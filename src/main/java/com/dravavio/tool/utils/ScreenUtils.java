/*
 * Reports screen and app window sizes in pixels and converts dp to pixels, all through utilcode.
 */
package com.dravavio.tool.utils;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 屏幕尺寸 (px).
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }

    public static int getAppScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth();
    }

    public static int getAppScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getAppScreenHeight();
    }

    /**
     * Converts density-independent pixels to whole pixels, for example 16 dp on a density-2 screen
     * gives 32.
     */
    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
