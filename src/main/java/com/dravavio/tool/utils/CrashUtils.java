/*
 * Installs a default handler for uncaught exceptions that first hands the listener a CrashInfo,
 * built from the time, device, Android and app version and crashing thread, then passes the
 * exception on to the handler that was installed before. CrashInfo.toString gives that header
 * followed by the full stack trace.
 */
package com.dravavio.tool.utils;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常钩子: 先交给监听器, 再交给原来的处理器.
 */
public final class CrashUtils {

    private CrashUtils() {
    }

    /**
     * Each call wraps the current handler, so after two calls the newer listener runs first, then
     * the older, then the original handler.
     */
    public static void init(final OnCrashListener listener) {
        // Captured before replacing, so the wrapper can pass the crash on.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    listener.onCrash(new CrashInfo(thread, throwable));
                } finally {
                    // With no earlier handler, nothing else runs after the listener.
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            }
        });
    }

    public interface OnCrashListener {
        void onCrash(CrashInfo crashInfo);
    }

    public static final class CrashInfo {
        private final String head;
        private final Throwable throwable;

        private CrashInfo(Thread thread, Throwable throwable) {
            this.throwable = throwable;
            // Built when the crash happens; Locale.US keeps the digits and format the same on
            // every device.
            this.head = "Time Of Crash      : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + "\nDevice Manufacturer: " + Build.MANUFACTURER
                    + "\nDevice Model       : " + Build.MODEL
                    + "\nAndroid Version    : " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                    + "\nApp VersionName    : " + AppUtils.getAppVersionName()
                    + "\nCrash Thread       : " + thread.getName() + "\n\n";
        }

        @Override
        public String toString() {
            // The header already ends with a blank line, which separates it from the stack trace.
            return head + ThrowableUtils.getFullStackTrace(throwable);
        }
    }
}
