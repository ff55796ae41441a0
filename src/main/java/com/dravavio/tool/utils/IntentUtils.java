/*
 * Returns utilcode's intent that opens an app's system detail settings page, optionally flagged to
 * start in a new task.
 */
package com.dravavio.tool.utils;

import android.content.Intent;

/**
 * 常用 Intent.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static Intent getLaunchAppDetailsSettingsIntent(String pkgName, boolean isNewTask) {
        return com.blankj.utilcode.util.IntentUtils.getLaunchAppDetailsSettingsIntent(pkgName, isNewTask);
    }
}
