package com.renberia.app.module.story.favourite;

import static com.renberia.app.StandInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.StoryAPI;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.module.story.load.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The favourites screen against the stand-in server: it lists the user's favourite, and tapping it
 * opens the work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryFavouriteActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        StandInScreens.guestLogin();
        boolean[] added = new boolean[1];
        QiWuService.getInstance().getRequestAPI(StoryAPI.class).addFavouriteStory("雾港来信", new APICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                added[0] = true;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
        waitFor(() -> added[0]);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheFavouriteAndOpensIt() throws Exception {
        StoryFavouriteActivity activity = Robolectric.buildActivity(StoryFavouriteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.storyRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("雾港来信", intent.getStringExtra(LoadingActivity.WOKE_NAME_KEY));
    }
}
