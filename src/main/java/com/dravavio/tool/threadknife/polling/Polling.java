/*
 * Runs one polling loop at a time on a single background thread, calling a PollingLife's onStart,
 * then onPolling repeatedly, then onStop. start stores the loop's Future in futureMap under a
 * fresh id, and stop removes that entry and cancels the Future with interruption. The loop ends
 * when its thread is interrupted or its id leaves the map.
 */
package com.dravavio.tool.threadknife.polling;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轮询器
 */
public class Polling {
    /**
     * Shared by all instances, so ids are unique across every Polling in the process.
     */
    private static final AtomicInteger ID = new AtomicInteger(0);

    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Holds at most one entry, the running loop, and doubles as the lock for each
     * check-and-change.
     */
    private final Map<Integer, Future<?>> futureMap = new TreeMap<>();

    /**
     * 开启轮询
     *
     * @param pollingLife 轮询器的生命周期
     * @return 如果成功开启返回 true, 否则返回 false
     */
    public boolean start(final PollingLife pollingLife) {
        if (futureMap.isEmpty()) {
            final int id = nextID();
            synchronized (futureMap) {
                // Rechecked under the lock because another caller may have started a loop after
                // the unlocked check.
                if (!futureMap.isEmpty()) {
                    return false;
                }
                futureMap.put(id, executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        pollingLife.onStart();
                        try {
                            // Checking the map under the lock lets stop end the loop even if the
                            // interrupt is missed.
                            for (; !Thread.interrupted() && containsID(id);) {
                                pollingLife.onPolling();
                            }
                            throw new InterruptedException();
                        } catch (InterruptedException e) {

                        } finally {
                            // Runs on every exit, including when onPolling throws.
                            pollingLife.onStop();
                        }
                    }
                }));
            }
            return true;
        }
        return false;
    }

    /**
     * 关闭轮循
     */
    public void stop() {
        if (futureMap.isEmpty()) {
            return;
        }
        synchronized (futureMap) {
            if (futureMap.isEmpty()) {
                return;
            }
            ((Future) futureMap.remove(getFirstEntry(futureMap).getKey())).cancel(true);
        }
    }

    /**
     * 返回下一个唯一 id.
     */
    private static int nextID() {
        return ID.incrementAndGet();
    }

    /**
     * 在锁内判断 id 是否仍在运行.
     */
    private boolean containsID(int id) {
        synchronized (futureMap) {
            return futureMap.containsKey(id);
        }
    }

    /**
     * Map 的第一项.
     *
     * @param map {@link Map}
     * @param <K> key type
     * @param <V> value type
     * @return {@link Map} 为 null 或 empty 时, 返回 null; 否则返回第一项.
     */
    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        // Copies the entries to take the first, which in a TreeMap is the smallest id.
        return map == null || map.isEmpty()
                ? null
                : new ArrayList<>(map.entrySet()).get(0);
    }
}
