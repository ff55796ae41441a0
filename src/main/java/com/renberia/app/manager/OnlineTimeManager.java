/*
 * Keeps one reading-time counter for the app: init creates it, and onStartRead and onStopRead
 * start and pause it while a story page is shown. The read calls do nothing until init has run.
 * While started, the counter posts a Runnable to a main-thread Handler every delay seconds and
 * reports minutes and seconds to its listener. Seconds add up across pauses, and calling init
 * again starts a new counter at zero.
 */
package com.renberia.app.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the app's reading time: the count runs while a story page is shown.
 */
public class OnlineTimeManager {
    private static final OnlineTimeManager instance = new OnlineTimeManager();

    public static OnlineTimeManager getInstance() {
        return instance;
    }

    private OnlineTimeCount readTimeCount;

    public void init() {
        readTimeCount = new OnlineTimeCount();
        // One-second ticks, so each report moves the total on by one second.
        readTimeCount.setDelay(1);
    }

    public void onStartRead() {
        if (readTimeCount != null) {
            readTimeCount.startTime();
        }
    }

    public void onStopRead() {
        if (readTimeCount != null) {
            readTimeCount.stop();
        }
    }

    /**
     * Ticks every delay seconds on the main thread while started, adding up the seconds across
     * stops, and tells the listener the elapsed minute and second.
     */
    public static class OnlineTimeCount {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int delay = 1;
        /**
         * Never reset by stop, so a later startTime continues the same total.
         */
        private int currentSecond;
        /**
         * Guards startTime so a repeated start does not post a second tick and double the rate.
         */
        private boolean running;
        private OnlineTimeListener onlineTimeListener;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Re-posts itself before notifying; e.g. with delay 1, after 125 ticks
                // currentSecond is 125 and the listener gets 2 and 5.
                currentSecond += delay;
                handler.postDelayed(this, delay * 1000L);
                if (onlineTimeListener != null) {
                    onlineTimeListener.onTime(currentSecond / 60, currentSecond % 60);
                }
            }
        };

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void setOnlineTimeListener(OnlineTimeListener onlineTimeListener) {
            this.onlineTimeListener = onlineTimeListener;
        }

        public void startTime() {
            if (!running) {
                running = true;
                handler.postDelayed(tick, delay * 1000L);
            }
        }

        public void stop() {
            running = false;
            // Removing the pending tick ends the chain, since each tick schedules the next one.
            handler.removeCallbacks(tick);
        }

        public int getCurrentSecond() {
            return currentSecond;
        }

        public interface OnlineTimeListener {
            void onTime(int minute, int second);
        }
    }
}
