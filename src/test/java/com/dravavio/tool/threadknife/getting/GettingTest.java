/*
 * Getting blocks in get(timeout) while onAsyncWork starts the work, returning the value passed to
 * complete from any thread. If the time passes with no value, get returns null and calls
 * onTimeOut.
 */
package com.dravavio.tool.threadknife.getting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class GettingTest {

    @Test
    public void getReturnsValueCompletedFromAnotherThread() throws InterruptedException {
        String value = new Getting<String>() {
            @Override
            public void onAsyncWork() {
                // Completes on another thread, so get must wait across threads for the value.
                new Thread(() -> complete("done")).start();
            }
        }.get(5000);
        assertEquals("done", value);
    }

    @Test
    public void getTimesOutWithNullAndCallsOnTimeOut() throws InterruptedException {
        AtomicBoolean timedOut = new AtomicBoolean();
        String value = new Getting<String>() {
            @Override
            public void onAsyncWork() {
            }

            @Override
            public void onTimeOut() {
                // The base timeout handling still runs before the flag is set.
                super.onTimeOut();
                timedOut.set(true);
            }
        }.get(50);
        assertNull(value);
        assertTrue(timedOut.get());
    }
}
