package com.renberia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Test support for screens against the stand-in server: start it, log a guest in, wait for the
 * answers on the main looper, read the last toast.
 */
public final class StandInScreens {

    private StandInScreens() {
    }

    /**
     * Starts the server on a free port and points the service client at it. Also binds utilcodex
     * (toasts, activity starts) to this test's application, since it keeps the first one it saw.
     */
    public static StandInServer startServer() throws IOException {
        Utils.init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(0, new File(System.getProperty("standin.data", "stubs/standin/data")));
        RegistryManager.getInstance().put("/QiWu/Service/Schema", "http://");
        RegistryManager.getInstance().put("/QiWu/Service/Host", "localhost");
        RegistryManager.getInstance().put("/QiWu/Service/Port", String.valueOf(server.port()));
        return server;
    }

    public static void guestLogin() throws InterruptedException {
        boolean[] done = new boolean[1];
        QiWuService.getInstance().guestLogin(callback(done, 0));
        waitFor(() -> done[0]);
    }

    /** A phone login, as the login job makes it: an SMS code asked for, then given back. */
    public static void phoneLogin(StandInServer server, String phone) throws InterruptedException {
        boolean[] done = new boolean[2];
        QiWuService.getInstance().sendSmsCaptcha(phone, null, callback(done, 0));
        waitFor(() -> done[0]);
        QiWuService.getInstance().loginByPhone(phone, server.lastSmsCode(phone), callback(done, 1));
        waitFor(() -> done[1]);
    }

    /** A callback that sets done[i] once the call succeeds. */
    public static APICallback<Void> callback(boolean[] done, int i) {
        return new APICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                done[i] = true;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        };
    }

    /** Runs the main looper until the condition holds (at most 5 s), then asserts it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text of the last toast (the app's toasts have their own view). */
    public static String latestToastText() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
