/*
 * Shows or hides the soft keyboard for a view and relays an activity's keyboard height changes to
 * a listener, all through utilcode.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.view.View;

/**
 * 软键盘, 交给 utilcodex 的 KeyboardUtils.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideSoftInput(View view) {
        com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view);
    }

    public static void showSoftInput(View view) {
        com.blankj.utilcode.util.KeyboardUtils.showSoftInput(view);
    }

    public static void registerSoftInputChangedListener(Activity activity, final OnSoftInputChangedListener listener) {
        // The method reference adapts this package's listener to utilcode's listener type, so
        // callers need no utilcode import.
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(activity, listener::onSoftInputChanged);
    }

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }
}
