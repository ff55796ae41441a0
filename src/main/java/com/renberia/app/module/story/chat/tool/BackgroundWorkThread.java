/*
 * Runs posted tasks one at a time, in posting order, on a single HandlerThread shared app-wide
 * through a lazily created singleton. Tasks can be posted at once or after a delay, pulled from a
 * SafeQueue by executePush, or removed while pending. The thread's Looper logs through println,
 * which times each dispatched message and logs an error when one takes longer than 300 ms.
 */
package com.renberia.app.module.story.chat.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Printer;

import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.utils.queue.SafeQueue;

/**
 * 后台工作线程器
 */
public class BackgroundWorkThread implements Printer {
    private final Handler mHandler;

    private SafeQueue<Runnable> mSafeQueueRunnable = new SafeQueue<>();

    /**
     * Holder idiom: the instance and its thread are created on the first getInstance call, and JVM
     * class initialisation keeps it to one instance.
     */
    private static class BackgroundWorkThreadHolder {
        private static final BackgroundWorkThread instance = new BackgroundWorkThread();
    }

    private static final String TAG = "BackgroundWorkThread";
    private BackgroundWorkThread() {
        HandlerThread backgroundWorkThread = new HandlerThread("BackgroundWorkThread");
        backgroundWorkThread.start();
        mHandler = new Handler(backgroundWorkThread.getLooper());
        // Routes the Looper's per-message logging to println so slow tasks show up.
        backgroundWorkThread.getLooper().setMessageLogging(this);
    }

    public static BackgroundWorkThread getInstance() {
        return BackgroundWorkThreadHolder.instance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void post(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 添加一个执行
     *
     * @param runnable
     */
    public void executePush(Runnable runnable) {
        // Posts the given task if there is one, then whatever front() yields, so a task queued by
        // pushNext runs after it on the same thread.
        if (runnable != null) {
            mHandler.post(runnable);
        }
        Runnable runnable2 = mSafeQueueRunnable.front();
        if (runnable2 != null) {
            mHandler.post(runnable2);
        }
    }

    /**
     * Only queues the task; it runs when a later executePush posts it.
     */
    public void  pushNext(Runnable runnable){
        mSafeQueueRunnable.push(runnable);
    }


    public void remove(Runnable runnable) {
        // Cancels only pending posts of this exact Runnable instance; one already running is not
        // interrupted.
        mHandler.removeCallbacks(runnable);
    }

    private long mesgStart;
    private long mesgEnd;

    @Override
    public void println(String x) {
        // The Looper prints a Dispatching line before and a Finished line after each message, so
        // the gap is the task's run time: 450 ms logs an error, 300 ms does not.
        if (x.contains("Dispatching")) {
            mesgStart = System.currentTimeMillis();
        } else if (x.contains("Finished")) {
            mesgEnd = System.currentTimeMillis();
            long l = mesgEnd - mesgStart;
            if (l > 300) {
                LogUtils.e(TAG, "工作线程请勿执行耗时操作：" + l +"   "+ x);
            }

        }
    }
}
