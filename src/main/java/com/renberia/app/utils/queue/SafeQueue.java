package com.renberia.app.utils.queue;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A first-in first-out queue safe to use from several threads.
 */
public class SafeQueue<T> {
    private final Queue<T> queue = new ConcurrentLinkedQueue<>();

    public void push(T item) {
        queue.offer(item);
    }

    /**
     * Takes the oldest item, or null when the queue is empty.
     */
    public T front() {
        return queue.poll();
    }
}
