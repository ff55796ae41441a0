/*
 * Checks HttpFileMapping against a real JDK HttpServer on the loopback address. A file fetched
 * once is served again from the mapping's folder after the server stops. An HTTP failure reaches
 * the error callback with its status code. Each test gets a new server and temporary folder, and
 * the take helper turns the callback API into a blocking call by draining the Robolectric main
 * looper between polls.
 */
package com.dravavio.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpFileMappingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private int requests;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        // Backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/agreement.txt", exchange -> {
            // Counts hits on the one served path, so the reuse test can prove the second take
            // never reached the network.
            requests++;
            byte[] body = "agreement".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Blocks until a callback writes result[0], idling the main looper so callbacks queued there
     * can run. It polls at most 100 times at 50 ms, about 5 s, and returns null on timeout, so the
     * caller's assertEquals fails with that value.
     */
    private String take(HttpFileMapping mapping, String url) throws Exception {
        final String[] result = new String[1];
        mapping.take(url, new HttpFileMapping.OnDownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                try {
                    result[0] = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // A read failure becomes the result text, so the assertion shows the exception
                    // instead of waiting out the timeout.
                    result[0] = e.toString();
                }
            }

            @Override
            public void onDownloadProgress(float progress) {
            }

            @Override
            public void onDownloadError(String code, String msg) {
                result[0] = "error " + code;
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result[0];
    }

    @Test
    public void downloadedFileIsReusedWithoutTheServer() throws Exception {
        HttpFileMapping mapping = new HttpFileMapping(folder.getRoot().getPath() + "/ProtocolContent");
        assertEquals("agreement", take(mapping, base + "/agreement.txt"));
        // With the server stopped, only the file already stored under ProtocolContent can supply
        // the second answer.
        server.stop(0);
        assertEquals("agreement", take(mapping, base + "/agreement.txt"));
        assertEquals(1, requests);
    }

    @Test
    public void httpErrorReportsItsCode() throws Exception {
        HttpFileMapping mapping = new HttpFileMapping(folder.getRoot().getPath());
        // No context is registered for /missing.txt, so HttpServer answers 404, which the callback
        // reports as the code.
        assertEquals("error 404", take(mapping, base + "/missing.txt"));
    }
}
