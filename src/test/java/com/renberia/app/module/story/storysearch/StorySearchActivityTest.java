package com.renberia.app.module.story.storysearch;

import static com.renberia.app.StandInScreens.latestToastText;
import static com.renberia.app.StandInScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * Search against the stand-in server: an empty keyword only shows the hint (the server would
 * answer another message), a keyword lists the matching work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorySearchActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emptyKeywordShowsHintAndKeywordListsMatches() throws Exception {
        StorySearchActivity activity = Robolectric.buildActivity(StorySearchActivity.class).setup().get();
        EditText editText = activity.findViewById(R.id.searchEditText);
        RecyclerView list = activity.findViewById(R.id.storyRecyclerView);

        editText.setText("  ");
        activity.findViewById(R.id.searchButton).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.story_search_empty_keyword), latestToastText());

        editText.setText("雾港");
        activity.findViewById(R.id.searchButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("雾港来信", ((TextView) list.getChildAt(0).findViewById(R.id.nameView)).getText().toString());
    }
}
