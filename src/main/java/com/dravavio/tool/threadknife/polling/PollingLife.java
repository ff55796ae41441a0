package com.dravavio.tool.threadknife.polling;

/**
 * 轮询器的生命周期: onStart 执行一次, onPolling 循环执行直到 stop 或中断, onStop 最后执行一次.
 */
public interface PollingLife {
    void onStart();

    void onPolling() throws InterruptedException;

    void onStop();
}
