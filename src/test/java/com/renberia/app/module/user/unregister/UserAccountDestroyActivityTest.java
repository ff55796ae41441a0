package com.renberia.app.module.user.unregister;

import static com.renberia.app.StandInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.other.setting.UserAccountDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * 账号与安全 → 注销账号 against the stand-in server: after the confirmation the account is gone,
 * the client holds no user, and the app starts again at the launch page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountDestroyActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        StandInScreens.guestLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmedDeletionDropsTheUserAndRestarts() throws Exception {
        UserAccountDetailActivity detail = Robolectric.buildActivity(UserAccountDetailActivity.class).setup().get();
        detail.findViewById(R.id.destroyAccountView).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserAccountDestroyActivity.class.getName(), intent.getComponent().getClassName());

        UserAccountDestroyActivity activity = Robolectric.buildActivity(UserAccountDestroyActivity.class, intent).setup().get();
        activity.findViewById(R.id.destroyButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveView).performClick();
        waitFor(() -> QiWuService.getInstance().getCurrentUserId() == null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
