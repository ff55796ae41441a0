/*
 * Watches the main thread for stalls: a daemon thread posts a runnable to the main handler, sleeps
 * five seconds, then checks whether the runnable ran. If it did not, the listener gets an ANRError
 * holding the main thread's stack, and a flag keeps a single stall from being reported more than
 * once.
 */
package com.dravavio.tool.utils;

import android.os.Looper;

/**
 * ANR 监测: 后台线程每 5 秒向主线程投递一次; 主线程未及时执行时, 把主线程的调用栈作为 ANRError
 * 交给监听器, 每次卡顿只报一次.
 */
public final class ANRUtils {

    private static final long TIMEOUT_MS = 5000;

    private ANRUtils() {
    }

    /**
     * Each call starts one more watchdog thread.
     */
    public static void init(ANRWatchDog.ANRListener listener) {
        new ANRWatchDog(listener).start();
    }

    public static final class ANRWatchDog extends Thread {
        private final ANRListener listener;
        /**
         * Written on the main thread and read by the watchdog, hence volatile.
         */
        private volatile long tick;

        private ANRWatchDog(ANRListener listener) {
            super("ANRWatchDog");
            this.listener = listener;
            // Daemon, so the watchdog alone never keeps the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            boolean reported = false;
            while (!isInterrupted()) {
                // Example: tick is 3, so posted is 4; if the main thread runs the runnable within
                // five seconds, tick becomes 4 and the check below passes.
                final long posted = tick + 1;
                ThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        tick = posted;
                    }
                });
                try {
                    Thread.sleep(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    // Interrupting the watchdog ends it during the sleep.
                    return;
                }
                // While the main thread stays blocked, tick is unchanged, each loop posts the same
                // value again, and reported stays true; once the queue drains, tick catches up and
                // reported resets.
                if (tick == posted) {
                    reported = false;
                } else if (!reported) {
                    reported = true;
                    // Called on the watchdog thread, not the main thread.
                    listener.onAppNotResponding(new ANRError());
                }
            }
        }

        public interface ANRListener {
            void onAppNotResponding(ANRError error);
        }
    }

    public static final class ANRError extends Error {
        private ANRError() {
            super("Application Not Responding for at least " + TIMEOUT_MS + " ms.");
            // Replaces the watchdog's own trace with the main thread's, so the error shows where
            // the main thread is stuck.
            setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
        }
    }
}
