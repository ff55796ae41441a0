/*
 * Drives RefreshLoadView through nested scrolls from a RecyclerView child. Pulling past the top
 * calls onRefresh. Reaching the end calls onLoadmore once, and not again until completeLoadmore.
 * Pure scroll mode suppresses both. setUp lays thirty 100-pixel rows in a 300 by 500 view, so the
 * list has 3000 - 500 = 2500 pixels of scroll before its end.
 */
package com.dravavio.widget.refreshloadview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshLoadViewTest {
    private RefreshLoadView refreshLoadView;
    private RecyclerView recyclerView;
    /**
     * Listener call counts; they start at zero because JUnit makes a new instance for each test.
     */
    private int refreshes;
    private int pages;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        refreshLoadView = new RefreshLoadView(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        CommonAdapter<String> adapter = new CommonAdapter<String>() {
            @Override
            protected Object getItemView(int viewType) {
                View view = new View(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return view;
            }

            @Override
            protected void onItemViewConvert(CommonViewHolder holder, String item, int position) {
            }
        };
        adapter.setItemList(new ArrayList<>(Collections.nCopies(30, "item")));
        recyclerView.setAdapter(adapter);
        refreshLoadView.addView(recyclerView);
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadViewBehavior.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadmore() {
                pages++;
            }
        });
        // Exact measure and layout give the list a real height. Without them scrollBy would have
        // no range, and no nested scroll would reach the parent.
        refreshLoadView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        refreshLoadView.layout(0, 0, 300, 500);
    }

    /** One touch drag of the list by dy pixels (positive: towards its end). */
    private void drag(int dy) {
        // TYPE_TOUCH marks the scroll as a finger drag, and the start and stop calls bracket it as
        // one gesture for the parent behaviour.
        recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        recyclerView.scrollBy(0, dy);
        recyclerView.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Test
    public void asksForTheNextPageAtTheEndButNotWhileLoading() {
        // 1000 of the 2500 scrollable pixels leaves the list short of its end, so no page is asked
        // for.
        drag(1000);
        assertEquals(0, pages);

        // This drag runs far past the end; the surplus is offered to the parent, which asks for
        // one page.
        drag(100000);
        assertEquals(1, pages);

        // Backing off and returning to the end while the first load is still open must not ask
        // again.
        drag(-300);
        drag(300);
        assertEquals(1, pages);

        // completeLoadmore closes the open load, so the next return to the end asks for page two.
        refreshLoadView.completeLoadmore();
        drag(-300);
        drag(300);
        assertEquals(2, pages);
    }

    @Test
    public void pullingDownPastTheTopRefreshesAndBlocksPages() {
        drag(-1000);
        assertEquals(1, refreshes);

        // While the refresh started above is still open, reaching the end must not ask for a page.
        drag(100000);
        assertEquals(0, pages);
    }

    @Test
    public void pureScrollModeNeitherRefreshesNorLoads() {
        // The mode is set before any drag, so both the pull at the top and the push past the end
        // are covered.
        refreshLoadView.setPureScrollModeOn(true);
        drag(-1000);
        drag(100000);
        assertEquals(0, refreshes);
        assertEquals(0, pages);
    }
}
