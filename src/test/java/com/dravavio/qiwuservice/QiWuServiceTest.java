/*
 * Tests the service client against an in-process HTTP server on a free localhost port. setUp
 * writes that server's schema, host and port into the registry keys the client builds URLs from,
 * then derives the base URL. Requests go through the QiWuService singleton. The handler records
 * each request and picks a JSON reply by path, so a test can check both what was sent and how the
 * client read the reply. Callbacks arrive asynchronously, so tests poll with await, which also
 * drains the Robolectric main looper. tearDown clears the request hook because the singleton keeps
 * it between tests.
 */
package com.dravavio.qiwuservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravavio.registry.RegistryManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The service client against a local HTTP server whose replies are computed from the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QiWuServiceTest {

    /**
     * Created anew for each test, so every test gets its own port.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread; AtomicReference makes
     * the write visible across them.
     */
    private final AtomicReference<HttpExchange> last = new AtomicReference<>();
    private final AtomicReference<String> lastBody = new AtomicReference<>();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One context at "/" receives every path; handle dispatches on the path itself.
        server.createContext("/", this::handle);
        server.start();
        RegistryManager.getInstance().put("/QiWu/Service/Schema", "http://");
        RegistryManager.getInstance().put("/QiWu/Service/Host", "localhost");
        // The port is only known after binding, so it is read back from the running server.
        RegistryManager.getInstance().put("/QiWu/Service/Port", server.getAddress().getPort());
        // Root URL built from the same three keys; tests append paths such as "/echo" to it.
        base = QiWuService.getInstance().serviceURL("");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once, without waiting for a pending exchange such as the one the
        // cancel test leaves on "/slow".
        server.stop(0);
        // The hook lives on the singleton; left in place, it would rewrite the next test's
        // requests.
        QiWuService.getInstance().setCustomizeRequestArgument(null);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        // The body is read and recorded before the reply is sent. By the time the client's
        // callback runs, last and lastBody hold this request.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        last.set(exchange);
        lastBody.set(body);
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String reply;
        if (path.equals("/api/v2/guest/token")) {
            reply = "{\"retcode\":0,\"data\":{\"userId\":\"g-1\",\"tokenType\":\"Bearer\",\"accessToken\":\"tok-g\"}}";
        } else if (path.equals("/api/v2/user/info")) {
            // Succeeds only with exactly "Bearer tok-g", the token type and access token from the
            // guest-token reply joined by a space. Any other header gets retcode 30001.
            reply = "Bearer tok-g".equals(auth)
                    ? "{\"retcode\":0,\"data\":{\"id\":\"g-1\",\"nickName\":\"guest\"}}"
                    : "{\"retcode\":30001,\"message\":\"no token\"}";
        } else if (path.equals("/slow")) {
            // The 400 ms delay leaves the cancel test time to cancel before any reply exists.
            sleep(400);
            reply = "{\"retcode\":0,\"data\":\"late\"}";
        } else if (path.equals("/expired")) {
            // Retcode 30001 is the code the token-invalid test expects to trigger the listener.
            reply = "{\"retcode\":30001,\"message\":\"token invalid\"}";
        } else if (path.equals("/fail")) {
            reply = "{\"retcode\":30007,\"message\":\"expired\"}";
        } else {
            // Echoes the raw query, so a test sees the exact encoding and order of arguments, e.g.
            // "k=a%20b&added=1".
            reply = "{\"retcode\":0,\"data\":{\"query\":\"" + exchange.getRequestURI().getRawQuery() + "\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The status is 200 on every path; failure shows only in the retcode, so the client must
        // read the body to detect it.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Restores the interrupt flag rather than swallowing it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns silently when time runs out and leaves failure to the assertions that follow. Each
     * pass runs the main looper's pending work, then sleeps 10 ms so server and client threads can
     * progress.
     */
    private static void await(Supplier<Boolean> done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Puts either the result or the ErrorInfo into one reference. A null success is stored as
     * "null", so a completed Void call is still non-null for await.
     */
    private static <T> APICallback<T> into(AtomicReference<Object> out) {
        return new APICallback<T>() {
            @Override
            public void onSuccess(T result) {
                out.set(result == null ? "null" : result);
            }

            @Override
            public void onError(ErrorInfo error) {
                out.set(error);
            }
        };
    }

    @Test
    public void hookChangesHeadersAndBodyAndDataIsHandedOn() throws Exception {
        // The server sees all three changes, so the hook runs before the request is sent and its
        // edits to headers, arguments and body are used.
        QiWuService.getInstance().setCustomizeRequestArgument((method, url, headers, arguments, body) -> {
            headers.put("app-version", "1.3.9");
            arguments.put("added", "1");
            body.set("{\"changed\":true}");
        });
        AtomicReference<Object> out = new AtomicReference<>();
        // The second-to-last boolean decides whether a non-zero retcode becomes an error; the next
        // test shows both settings.
        QiWuService.getInstance().request("POST", base + "/echo", true,
                Collections.singletonMap("X-Extra", "x"), Collections.singletonMap("k", "a b"),
                "{\"a\":1}", true, String.class, into(out));
        await(() -> out.get() != null, 5000);

        // Only the reply's "data" object is handed on, as a String. The space in "a b" is sent as
        // %20, and the hook's argument follows the caller's.
        assertEquals("{\"query\":\"k=a%20b&added=1\"}", out.get());
        assertEquals("POST", last.get().getRequestMethod());
        assertEquals("1.3.9", last.get().getRequestHeaders().getFirst("app-version"));
        assertEquals("x", last.get().getRequestHeaders().getFirst("X-Extra"));
        // Checked by prefix because a charset parameter may follow the media type.
        assertTrue(last.get().getRequestHeaders().getFirst("Content-Type").startsWith("application/json"));
        // The caller's {"a":1} was replaced by the hook's body.
        assertEquals("{\"changed\":true}", lastBody.get());
    }

    @Test
    public void errorReplyReachesOnErrorUnlessTheRawReplyIsAskedFor() {
        AtomicReference<Object> out = new AtomicReference<>();
        QiWuService.getInstance().request("GET", base + "/fail", true, null, null, null, true,
                String.class, into(out));
        await(() -> out.get() != null, 5000);
        ErrorInfo error = (ErrorInfo) out.get();
        // The retcode reaches ErrorInfo as a string and the reply's message as its info.
        assertEquals("30007", error.getSourceCode());
        assertEquals("expired", error.getInfo());

        AtomicReference<Object> raw = new AtomicReference<>();
        // With the check off, the whole reply text goes to onSuccess unchanged, error code
        // included.
        QiWuService.getInstance().request("GET", base + "/fail", true, null, null, null, false,
                String.class, into(raw));
        await(() -> raw.get() != null, 5000);
        assertEquals("{\"retcode\":30007,\"message\":\"expired\"}", raw.get());
    }

    @Test
    public void cancelledRequestCallsNothing() {
        AtomicReference<Object> out = new AtomicReference<>();
        // The returned id is the handle that cancel takes.
        String id = QiWuService.getInstance().request("GET", base + "/slow", true, null, null, null, true,
                String.class, into(out));
        QiWuService.getInstance().cancel(id);
        // The condition is never true, so this just pumps the looper for 800 ms, twice the server
        // delay. A late callback would be seen.
        await(() -> false, 800);
        assertNull(out.get());
    }

    @Test
    public void guestLoginSetsCurrentUserAndRejectedTokenIsReported() throws Exception {
        AtomicReference<Object> loginBody = new AtomicReference<>();
        // Used only to capture the body guestLogin sends to the token endpoint.
        QiWuService.getInstance().setCustomizeRequestArgument((method, url, headers, arguments, body) -> {
            if (url.contains("/api/v2/guest/token")) {
                loginBody.set(body.get());
            }
        });
        AtomicReference<Object> out = new AtomicReference<>();
        QiWuService.getInstance().guestLogin(into(out));
        await(() -> out.get() != null, 5000);

        // Guest login reports success with a null result.
        assertEquals("null", out.get());
        assertEquals("guest", new JSONObject(loginBody.get().toString()).getString("mode"));
        assertEquals("g-1", QiWuService.getInstance().getCurrentUserId());
        assertEquals("tok-g", QiWuService.getInstance().getAccessToken());
        // The nickname comes only from /api/v2/user/info, which answers that way only with the new
        // Bearer token. Login therefore fetches user info with the token it just received.
        assertEquals("guest", QiWuService.getInstance().getUserInfo().getNickName());
        assertEquals(0, QiWuService.getInstance().getOfSystem("LoginState"));

        List<String> order = new ArrayList<>();
        // Registered after login, so its only event comes from the "/expired" request below.
        QiWuService.getInstance().registerOnTokenInvalidListener(() -> order.add("invalid"));
        QiWuService.getInstance().request("GET", base + "/expired", true, null, null, null, true, Void.class,
                new APICallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        order.add("success");
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        order.add("error " + error.getSourceCode());
                    }
                });
        await(() -> order.size() == 2, 5000);
        // Retcode 30001 first notifies token-invalid listeners and then calls onError.
        assertEquals(Arrays.asList("invalid", "error 30001"), order);
    }
}
