/*
 * Thin wrappers over utilcodex's ActivityUtils for reading the top activity, starting activities
 * with or without a result, and finishing all of them. Each method forwards its arguments
 * unchanged, except one overload that takes extras last and reorders them for the library.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 栈与启动 Activity, 交给 utilcodex 的 ActivityUtils. 这里的 Bundle 参数都是 extras.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static Activity getTopActivity() {
        return com.blankj.utilcode.util.ActivityUtils.getTopActivity();
    }

    public static void startActivity(Intent intent) {
        com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
    }

    /**
     * enterAnim and exitAnim are animation resource ids passed straight to the library.
     */
    public static void startActivity(Intent intent, int enterAnim, int exitAnim) {
        com.blankj.utilcode.util.ActivityUtils.startActivity(intent, enterAnim, exitAnim);
    }

    public static void startActivity(Class<? extends Activity> clz) {
        com.blankj.utilcode.util.ActivityUtils.startActivity(clz);
    }

    /**
     * extras become the started activity's intent extras.
     */
    public static void startActivity(Bundle extras, Class<? extends Activity> clz) {
        com.blankj.utilcode.util.ActivityUtils.startActivity(extras, clz);
    }

    /**
     * requestCode comes back to activity's result callback.
     */
    public static void startActivityForResult(Bundle extras, Activity activity, Class<? extends Activity> clz, int requestCode) {
        com.blankj.utilcode.util.ActivityUtils.startActivityForResult(extras, activity, clz, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<? extends Activity> clz, int requestCode) {
        com.blankj.utilcode.util.ActivityUtils.startActivityForResult(activity, clz, requestCode);
    }

    /**
     * Same as the overload above with extras moved to the end; it reorders them for the library
     * call.
     */
    public static void startActivityForResult(Activity activity, Class<? extends Activity> clz, int requestCode, Bundle extras) {
        com.blankj.utilcode.util.ActivityUtils.startActivityForResult(extras, activity, clz, requestCode);
    }

    public static void finishAllActivities() {
        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
    }
}
