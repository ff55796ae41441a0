/*
 * Each method forwards straight to the utilcode BarUtils method of matching purpose and returns
 * its result unchanged.
 */
package com.renberia.app.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Status and navigation bar sizes, handed on to utilcode's BarUtils.
 */
public class BarUtils {

    public static int getStatusBarHeight(Context context) {
        return com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
    }

    public static boolean isNavigationBarExist(Activity activity) {
        return com.blankj.utilcode.util.BarUtils.isNavBarVisible(activity);
    }

    public static int getNavigationBarHeight(Activity activity) {
        return com.blankj.utilcode.util.BarUtils.getNavBarHeight();
    }
}
