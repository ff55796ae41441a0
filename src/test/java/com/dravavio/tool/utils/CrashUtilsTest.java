/*
 * CrashUtils.init installs a default uncaught-exception handler. That handler passes a crash
 * report to the listener and then hands the same throwable to the handler that was installed
 * before. tearDown restores the process-wide handler because it outlives the test.
 */
package com.dravavio.tool.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashUtilsTest {

    /**
     * Captured when the test instance is built, before the test installs its own handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashGoesToListenerThenToPreviousHandler() {
        AtomicReference<Throwable> previous = new AtomicReference<>();
        AtomicReference<String> report = new AtomicReference<>();
        // Installed before init, so init sees it as the previous handler to chain to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
        CrashUtils.init(crashInfo -> report.set(crashInfo.toString()));

        RuntimeException boom = new RuntimeException("boom");
        // The installed handler is called directly, without a real uncaught exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

        // The report text includes the exception's class and message.
        assertTrue(report.get().contains("java.lang.RuntimeException: boom"));
        assertSame(boom, previous.get());
    }
}
