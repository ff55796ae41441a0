/*
 * Makes the status bar transparent or switches its icons to light mode through utilcodex, and pads
 * views so their content starts below the status bar.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 状态栏, 交给 utilcodex 的 BarUtils.
 */
public final class BarUtils {

    private BarUtils() {
    }

    public static void transparentStatusBar(Activity activity) {
        com.blankj.utilcode.util.BarUtils.transparentStatusBar(activity);
    }

    public static void transparentStatusBar(Window window) {
        com.blankj.utilcode.util.BarUtils.transparentStatusBar(window);
    }

    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(activity, isLightMode);
    }

    public static void setStatusBarLightMode(Window window, boolean isLightMode) {
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(window, isLightMode);
    }

    /**
     * 顶部 padding 加上状态栏高度; 固定高度的 View 同时加高, 内容区不被压缩.
     */
    public static void addPaddingTopEqualStatusBarHeight(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        int statusBarHeight = com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
        // Adds to the existing padding, so calling twice on one view adds the height twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only fixed heights are positive; MATCH_PARENT and WRAP_CONTENT are negative and stay as
        // they are. Example: height 100 px with a 60 px status bar becomes 160 px, keeping 100 px
        // for content.
        if (layoutParams != null && layoutParams.height > 0) {
            layoutParams.height += statusBarHeight;
            view.setLayoutParams(layoutParams);
        }
    }
}
