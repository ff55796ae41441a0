package com.dravavio.tool.utils;

import android.app.Application;

/**
 * 全局 Application, 由 utilcodex 的 Utils 提供.
 */
public final class Utils {

    private Utils() {
    }

    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }
}
