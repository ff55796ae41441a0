/*
 * Tests ListLoadHelper's paging with fakes the test drives by hand. The query listener only
 * records each page asked for along with its callback, and each test answers those callbacks later
 * by index, in whatever order it needs. Refresh and load-more are fired through the listener the
 * helper installs on RefreshLoadView. shown mirrors what the helper passes to the adapter
 * provider, and two tagged views in a StateLayout reveal which state it picked.
 */
package com.renberia.app.module.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.renberia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListLoadHelperTest {
    private final ListLoadHelper<String> helper = new ListLoadHelper<>();
    private final List<Integer> askedPages = new ArrayList<>();
    private final List<Consumer<Pair<Boolean, ListLoadHelper.ListData<String>>>> answers = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private RefreshLoadView.OnRefreshLoadListener pull;
    private View content;
    private View error;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The subclass keeps the listener that setup installs, so tests can fire pull-to-refresh
        // and load-more themselves.
        RefreshLoadView refreshLoadView = new RefreshLoadView(context) {
            @Override
            public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
                super.setOnRefreshLoadListener(listener);
                pull = listener;
            }
        };
        StateLayout stateLayout = new StateLayout(context);
        content = new View(context);
        // Tagged with the state tags so the helper's switch between content and error shows up as
        // these two views' visibility.
        content.setTag(context.getString(R.string.state_tag_content));
        error = new View(context);
        error.setTag(context.getString(R.string.state_tag_error));
        stateLayout.addView(content);
        stateLayout.addView(error);
        helper.setOnQueryListListener((page, params, consumer) -> {
            askedPages.add(page);
            answers.add(consumer);
        });
        helper.setAdapterDataProvider(new ListLoadHelper.AdapterDataProvider<String>() {
            @Override
            public void onRefreshData(Map<String, ?> params, List<String> data) {
                shown.clear();
                shown.addAll(data);
            }

            @Override
            public void onLoadMoreData(Map<String, ?> params, List<String> data, int page) {
                shown.addAll(data);
            }
        });
        helper.setup(refreshLoadView, stateLayout, null);
    }

    private void answer(int index, String... items) {
        // Each answer succeeds, and the 2 acts as the page count: once page 2 is answered, another
        // load-more asks for nothing.
        answers.get(index).accept(new Pair<>(true, new ListLoadHelper.ListData<>(Arrays.asList(items), 2)));
    }

    @Test
    public void refreshReplacesAndLoadMoreAppendsUntilTheLastPage() {
        helper.refresh();
        answer(0, "a", "b");
        assertEquals(View.VISIBLE, content.getVisibility());
        pull.onLoadmore();
        answer(1, "c");
        pull.onLoadmore();
        pull.onRefresh();
        // Index 2 is the refresh's query, since the second load-more asked for nothing.
        answer(2, "x");

        // Page 2 of 2 was the last, so the third call was the pull-to-refresh, back at page 1.
        assertEquals(Arrays.asList(1, 2, 1), askedPages);
        assertEquals(Arrays.asList("x"), shown);
    }

    @Test
    public void failedRefreshShowsErrorAndFailedLoadMoreAsksForTheSamePageAgain() {
        helper.refresh();
        // A failed answer carries null data and shows the error state.
        answers.get(0).accept(new Pair<>(false, null));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        helper.refresh();
        // Index 1 is the second refresh, which asks for page 1 again.
        answer(1, "a");
        pull.onLoadmore();
        answers.get(2).accept(new Pair<>(false, null));
        // The failed page is asked for again, not skipped to page 3.
        pull.onLoadmore();

        assertEquals(Arrays.asList(1, 1, 2, 2), askedPages);
        assertEquals(Arrays.asList("a"), shown);
        // A failed load-more leaves the content state and the shown data as they were.
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void aRefreshDropsTheAnswerOfAnEarlierQuery() {
        helper.refresh();
        helper.refresh();
        // The first refresh's answer arrives late and is ignored.
        answer(0, "old");
        assertTrue(shown.isEmpty());
        answer(1, "new");
        assertEquals(Arrays.asList("new"), shown);
    }
}
