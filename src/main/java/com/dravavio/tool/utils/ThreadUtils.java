/*
 * Posts work to the main thread, at once or after a delay, and runs SimpleTask subclasses on
 * utilcode's cached thread pool.
 */
package com.dravavio.tool.utils;

import android.os.Handler;

/**
 * 主线程投递与缓存线程池, 交给 utilcodex 的 ThreadUtils. SimpleTask 的结果在主线程回调.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static Handler getMainHandler() {
        return com.blankj.utilcode.util.ThreadUtils.getMainHandler();
    }

    public static void runOnUiThread(Runnable runnable) {
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        com.blankj.utilcode.util.ThreadUtils.runOnUiThreadDelayed(runnable, delayMillis);
    }

    public static <T> void executeByCached(SimpleTask<T> task) {
        com.blankj.utilcode.util.ThreadUtils.executeByCached(task);
    }

    /**
     * An empty subclass, so callers extend this package's type while utilcode drives
     * doInBackground and onSuccess.
     */
    public abstract static class SimpleTask<T> extends com.blankj.utilcode.util.ThreadUtils.SimpleTask<T> {
    }
}
