/*
 * Runs browsing jobs through the real app screens against StandInServer. setUp starts the server
 * and logs a guest in. Each test starts MainActivity as a returning user and moves through
 * fragments and activities by clicks and synthetic touch drags. The helpers find nested fragments,
 * follow the next started activity with retries, and count adapter items. Every wait goes through
 * StandInScreens.waitFor, which idles the main looper until its condition holds or 5 s pass.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dravavio.chatapi.ChatAPI;
import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ViewUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.main.StoryListFragment;
import com.renberia.app.module.main.recommend.HomeClassifyFragment;
import com.renberia.app.module.main.recommend.HomeNewFragment;
import com.renberia.app.module.main.recommend.HotFragment;
import com.renberia.app.module.main.recommend.HotListActivity;
import com.renberia.app.module.main.recommend.RecommendStoryFragment;
import com.renberia.app.module.main.tab.HomeFragment;
import com.renberia.app.module.story.load.LoadingActivity;
import com.renberia.app.module.story.storysearch.StorySearchActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.server.StandInServer;

/**
 * Browsing jobs: a returning user browses the 首页 tab (banner, recommended works,
 * history, "more", the 最新上架 / 人气榜 / 分类 pages with label filters and paging) and searches
 * works, opening one. The device keeps Robolectric's default language (en), so the texts the app
 * looks up (tab titles, labels, intros) come from the server's dictionary.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        // The screens' service calls, and the chat call in the history test, run as this guest.
        StandInScreens.guestLogin();
        // The device plays every sound (an opened work's music) in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeTabShowsBannerRecommendedHistoryAndTheListPages() throws Exception {
        // An earlier job opened this work, so it is in the user's history.
        boolean[] opened = new boolean[1];
        // The chat call is sent and awaited before startReturning, so the history section already
        // holds the work when the 首页 page first loads.
        QiWuService.getInstance().getRequestAPI(ChatAPI.class).chat("打开山海旅店", new HashMap<String, String>(), new APICallback<ChatMessage>() {
            @Override
            public void onSuccess(ChatMessage message) {
                opened[0] = true;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
        StandInScreens.waitFor(() -> opened[0]);
        MainActivity main = startReturning();
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        TabLayout tabs = home.getView().findViewById(R.id.tabLayout);
        // texts collects visible TextViews depth first, so the result is the tab titles in their
        // tab order.
        assertEquals(Arrays.asList("首页", "最新上架", "人气榜", "分类"), AppRun.texts(tabs));

        // 首页: the first four works the chat recommends, then the history.
        View recommend = fragment(home.getChildFragmentManager(), RecommendStoryFragment.class).getView();
        // Waits on the history work because it is listed last, after the recommended works and the
        // 历史追踪 heading.
        StandInScreens.waitFor(() -> AppRun.texts(recommend).contains("山海旅店"));
        List<String> texts = AppRun.texts(recommend);
        assertTrue(texts.toString(), texts.indexOf("雾港来信") < texts.indexOf("晚自习的秘密")
                && texts.indexOf("晚自习的秘密") < texts.indexOf("历史追踪") && texts.indexOf("历史追踪") < texts.indexOf("山海旅店"));
        assertFalse(texts.contains("星河邮局"));
        assertFalse(texts.contains("加载失败"));
        Banner<?, ?> banner = recommend.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The two banners of the server's config, turning by themselves; a tap opens the shown one.
        assertEquals(2, banner.getRealCount());
        ViewPager2 bannerPager = banner.getViewPager2();
        // getRealPosition maps the looping pager's item back to 0 or 1. That index picks the
        // expected work name from the two banners in the server config's order.
        String shown = new String[]{"雾港来信", "第七号空间站"}[((BannerAdapter<?, ?>) banner.getAdapter()).getRealPosition(bannerPager.getCurrentItem())];
        ((RecyclerView) bannerPager.getChildAt(0)).findViewHolderForAdapterPosition(bannerPager.getCurrentItem()).itemView.performClick();
        // The tap must start LoadingActivity carrying the shown banner's work name under
        // WOKE_NAME_KEY.
        assertEquals(shown, next(main, LoadingActivity.class).getIntent().getStringExtra(LoadingActivity.WOKE_NAME_KEY));
        recommend.findViewById(R.id.cell_more).performClick();
        // cell_more opens HotListActivity, which must load the 21 works of the recommendation.
        HotListActivity hotList = next(main, HotListActivity.class);
        assertTrue(AppRun.screenTexts(hotList).contains("宝藏佳作"));
        RecyclerView hotWorks = hotList.findViewById(R.id.storyRecyclerView);
        StandInScreens.waitFor(() -> adapterCount(hotWorks) == 21);
        // The recommendation is one page: dragging onto its end loads nothing more.
        for (int i = 0; i < 20; i++) {
            // Each drag is followed by a looper pass and a 50 ms pause, so any page request would
            // have time to land. After twenty drags, the count still at 21 proves none was made.
            swipeUp(hotWorks);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(21, adapterCount(hotWorks));

        // 最新上架: only the works labelled "New".
        tabs.getTabAt(1).view.performClick();
        // The page fragments live under HomeFragment's child manager, so the search starts there.
        View newPage = fragment(home.getChildFragmentManager(), HomeNewFragment.class).getView();
        // Six works carry the New label on the server, so the list settles at six.
        StandInScreens.waitFor(() -> adapterCount(newPage.findViewById(R.id.storyRecyclerView)) == 6);
        assertTrue(AppRun.texts(newPage).contains("第一百个夏天"));
        assertFalse(AppRun.texts(newPage).contains("雾港来信"));

        // 人气榜: all works, 20 a page; scrolling onto the end loads the next page.
        tabs.getTabAt(2).view.performClick();
        RecyclerView hot = fragment(home.getChildFragmentManager(), HotFragment.class).getView().findViewById(R.id.storyRecyclerView);
        StandInScreens.waitFor(() -> adapterCount(hot) == 20);
        // The first page holds 20 works. Each round of this wait swipes again until page two adds
        // the 21st work.
        StandInScreens.waitFor(() -> {
            swipeUp(hot);
            return adapterCount(hot) == 21;
        });

        // 分类: the chips of the label group the app asks for; a chip shows its own works.
        tabs.getTabAt(3).view.performClick();
        HomeClassifyFragment classify = fragment(home.getChildFragmentManager(), HomeClassifyFragment.class);
        RecyclerView chips = classify.getView().findViewById(R.id.label_recycleview);
        StandInScreens.waitFor(() -> AppRun.texts(chips).contains("治愈"));
        assertEquals(Arrays.asList("悬疑", "科幻", "古风", "校园", "都市", "治愈", "冒险"), AppRun.texts(chips));
        // Child 5 is 治愈 in the chip order asserted just above, so the pager must move to page 5.
        chips.getChildAt(5).performClick();
        ViewPager pages = classify.getView().findViewById(R.id.viewPager);
        assertEquals(5, pages.getCurrentItem());
        // The pager keeps neighbouring label pages created, so shownLabelPage picks the one whose
        // user-visible hint is set.
        StandInScreens.waitFor(() -> AppRun.texts(shownLabelPage(classify, pages)).contains("青瓦巷的猫"));
        assertFalse(AppRun.texts(shownLabelPage(classify, pages)).contains("雾港来信"));
        assertFalse(AppRun.texts(shownLabelPage(classify, pages)).contains("加载失败"));
    }

    @Test
    public void searchFindsWorksAndOpensOne() throws Exception {
        MainActivity main = startReturning();
        // The search icon on HomeFragment starts StorySearchActivity.
        fragment(main.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.ivSearch).performClick();
        StorySearchActivity search = next(main, StorySearchActivity.class);
        View button = search.findViewById(R.id.searchButton);
        assertFalse(AppRun.screenTexts(search).contains("加载失败"));
        // The search screen must show exactly one TitleBar in its window.
        assertEquals(1, ViewUtils.getAllSomeView(search.getWindow().getDecorView(), TitleBar.class).size());

        button.performClick();
        // With an empty keyword, the button only shows the empty-keyword toast.
        assertEquals(search.getString(R.string.story_search_empty_keyword), StandInScreens.latestToastText());

        ((EditText) search.findViewById(R.id.searchEditText)).setText("猫");
        button.performClick();
        RecyclerView results = search.findViewById(R.id.storyRecyclerView);
        // Only one work matches 猫, so the result list settles at one item.
        StandInScreens.waitFor(() -> adapterCount(results) == 1);
        assertTrue(AppRun.texts(results).contains("青瓦巷的猫"));
        results.getChildAt(0).performClick();
        assertEquals("青瓦巷的猫", next(search, LoadingActivity.class).getIntent().getStringExtra(LoadingActivity.WOKE_NAME_KEY));
    }

    /** A returning user (logged in, avatar chosen) starts the app; the splash finds no ad. */
    private static MainActivity startReturning() throws Exception {
        // Sets the login mode and stores a default avatar row for the current user before launch,
        // as DaoActionsTest shows queryCurrentData(true) does.
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        VirtualImageAction.getInstance().init();
        VirtualImageAction.getInstance().queryCurrentData(true);
        return next(AppRun.launch(), MainActivity.class);
    }

    /** Follows the activity the app starts next (the first start of a JVM is slow). */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Array holder so the lambda below can write the activity it finds.
        Activity[] next = new Activity[1];
        // Makes up to three waits of about 5 s each. The AssertionError from a timed-out waitFor
        // is caught so a slow start gets another try. The assertNotNull below reports the final
        // failure together with the screen's texts.
        for (int i = 0; i < 3 && next[0] == null; i++) {
            try {
                StandInScreens.waitFor(() -> {
                    try {
                        // The short-circuit keeps an activity already found from being replaced by
                        // another follow call, which would take a further started intent.
                        return next[0] != null || (next[0] = AppRun.follow(from)) != null;
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (AssertionError e) {
                // waits again
            }
        }
        assertNotNull("nothing started from " + from + ", showing " + AppRun.screenTexts(from), next[0]);
        // Compares the exact class, so a subclass of cls would fail.
        assertEquals(cls, next[0].getClass());
        return cls.cast(next[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        // Depth-first over each fragment and its child fragments. It returns the first instance of
        // cls it finds, or null if there is none.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
            T inner = fragment(f.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View shownLabelPage(HomeClassifyFragment classify, ViewPager pages) {
        for (Fragment f : classify.getChildFragmentManager().getFragments()) {
            if (f instanceof StoryListFragment && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        throw new AssertionError("no label page shown at " + pages.getCurrentItem());
    }

    private static int adapterCount(View recyclerView) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) recyclerView).getAdapter();
        // A list with no adapter yet counts as zero, so waits can poll before the page has loaded.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A finger dragging the list up by most of its height. */
    private static void swipeUp(View view) {
        // All events share down time t; event times advance 10 ms per move, and the up event comes
        // at 120 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 8% of the height take the finger from 90% to 10% of the view. On a
            // 500-pixel view that is 450 to 50, and the up event ends at that same point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * view.getHeight() * 0.08f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - view.getHeight() * 0.8f, 0));
    }
}
