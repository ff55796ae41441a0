package com.renberia.app.module.user.modifynickname;

import static com.renberia.app.StandInScreens.latestToastText;
import static com.renberia.app.StandInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Changing the nickname against the stand-in server: an empty name is refused on the spot, a new
 * one reaches the server and the user info, and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModifyNickNameActivityTest {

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
    public void emptyNameIsRefusedAndNewNameIsSaved() throws Exception {
        ModifyNickNameActivity activity = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        EditText editText = activity.findViewById(R.id.nickNameEditText);

        editText.setText(" ");
        activity.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.modify_nickname_empty), latestToastText());
        assertFalse(activity.isFinishing());

        editText.setText("雾港旅人");
        activity.findViewById(R.id.saveButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals("雾港旅人", QiWuService.getInstance().getUserInfo().getNickName());
    }
}
