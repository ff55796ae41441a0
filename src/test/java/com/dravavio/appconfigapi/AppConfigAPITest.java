/*
 * Serves a fixed config document from a local HttpServer and points the registry's service schema,
 * host and port at it. Four take calls are made before any answer arrives. The main looper is
 * idled until all four callbacks have run, and then the values are checked. A later call must be
 * answered with no new request, leaving the counter at one.
 */
package com.dravavio.appconfigapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Key paths into the config tree, one fetch for all waiting calls, then answers from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigAPITest {

    private HttpServer server;
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the real number is read back when the registry
        // is filled in.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/v2/app/config", exchange -> {
            // Counts each request to the config path, so the last assertion can prove that only
            // one fetch happened.
            fetches.incrementAndGet();
            byte[] bytes = "{\"retcode\":0,\"data\":{\"onStart\":{\"limit\":3,\"on\":true},\"name\":\"x\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        RegistryManager.getInstance().put("/QiWu/Service/Schema", "http://");
        RegistryManager.getInstance().put("/QiWu/Service/Host", "localhost");
        RegistryManager.getInstance().put("/QiWu/Service/Port", server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void valuesByKeyPathFromOneFetch() throws Exception {
        AppConfigAPI api = new AppConfigAPI(QiWuService.getInstance());
        List<Object> answers = new ArrayList<>();
        api.takeIntValue("onStart/limit", answers::add);
        api.takeBooleanValue("onStart/on", answers::add);
        api.takeStringValue("onStart/", answers::add);
        api.takeStringValue("onStart/missing", answers::add);
        long end = System.currentTimeMillis() + 5000;
        // Answers come back through the main looper, which Robolectric runs only when idled here;
        // the 5 s limit keeps a failed fetch from hanging the test.
        while (answers.size() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, answers.get(0));
        assertEquals(true, answers.get(1));
        // A path ending in "/" reads the whole onStart object back as its JSON text.
        assertEquals("{\"limit\":3,\"on\":true}", answers.get(2));
        // A missing key is answered with null rather than an error.
        assertNull(answers.get(3));

        List<String> cached = new ArrayList<>();
        api.takeStringValue("name", cached::add);
        // Read straight after the call with no idling, so the cached answer must be delivered
        // synchronously.
        assertEquals("x", cached.get(0));
        assertEquals(1, fetches.get());
    }
}
