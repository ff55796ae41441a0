package com.renberia.app.module.other.feedback;

import static com.renberia.app.StandInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.feedback.FeedbackAPI;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.server.StandInServer;

/**
 * 我的建议 against the stand-in server: the feedback the user sent is listed, and tapping it opens
 * its detail with the text and contact given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserFeedBackListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        StandInScreens.guestLogin();
        boolean[] sent = new boolean[1];
        QiWuService.getInstance().getRequestAPI(FeedbackAPI.class).submitFeedback("语音播放卡顿", "互动小说", null,
                "fan@example.com", "", "", new ArrayList<>(), new APICallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        sent[0] = true;
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                    }
                });
        waitFor(() -> sent[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sentFeedbackIsListedAndOpensItsDetail() throws Exception {
        UserFeedBackListActivity list = Robolectric.buildActivity(UserFeedBackListActivity.class).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.feedbackRecyclerView);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 1);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        recyclerView.getChildAt(0).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(UserFeedBackDesActivity.class.getName(), intent.getComponent().getClassName());
        UserFeedBackDesActivity des = Robolectric.buildActivity(UserFeedBackDesActivity.class, intent).setup().get();
        assertEquals("语音播放卡顿", ((TextView) des.findViewById(R.id.contentView)).getText().toString());
        assertEquals("邮箱：fan@example.com", ((TextView) des.findViewById(R.id.contactView)).getText().toString());
    }
}
