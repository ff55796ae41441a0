/*
 * Blocks a caller until an asynchronous result arrives: get starts the work, then waits on a
 * one-count latch that the first complete releases after storing the value. Each instance works
 * once, since the latch never resets.
 */
package com.dravavio.tool.threadknife.getting;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 把异步调用变为阻塞取值: get 执行 onAsyncWork 后等待 complete(value); 超时则调用 onTimeOut 并返回 null.
 */
public abstract class Getting<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T value;

    public abstract void onAsyncWork();

    public void onTimeOut() {
    }

    /**
     * 只有第一次调用生效.
     */
    public void complete(T value) {
        // The lock makes the check and set one step, so the first of several racing complete calls
        // wins.
        synchronized (latch) {
            if (latch.getCount() > 0) {
                this.value = value;
                latch.countDown();
            }
        }
    }

    public T get(int timeoutMs) throws InterruptedException {
        // Runs on the caller's thread; if it calls complete right away, the wait below returns at
        // once.
        onAsyncWork();
        if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            return value;
        }
        onTimeOut();
        // A complete arriving after the timeout still stores its value, but this call has already
        // returned null.
        return null;
    }
}
