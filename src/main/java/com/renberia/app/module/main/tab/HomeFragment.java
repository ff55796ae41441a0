/*
 * Builds the home screen as a ViewPager of four recommendation pages (home, newest, popular,
 * classify) tied to a TabLayout whose tabs use a custom view with translated titles. Each page
 * fragment is looked up or created through FragmentBeans under a pager-style tag, and tab select,
 * unselect and reselect events restyle the custom views through posted runnables. The fragment
 * also wires two search entries and shows a cruise button when AppManager is in cruise mode. From
 * create to destroy it registers a touch listener with the host MainActivity, which passes touch
 * events to a GestureDetector.
 */
package com.renberia.app.module.main.tab;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.DictionaryManager;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.main.recommend.HomeClassifyFragment;
import com.renberia.app.module.main.recommend.HomeNewFragment;
import com.renberia.app.module.main.recommend.HotFragment;
import com.renberia.app.module.main.recommend.RecommendStoryFragment;
import com.renberia.app.module.story.storysearch.StorySearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
    /**
     * Used as the first value of every tab entry; this class reads only each entry's title and
     * fragment bean.
     */
    public static String LABEL_RECOMMEND = "RecommendLabel";
    @AutoFindViewId(id = R.id.homeFragment)
    View homeFragment;
    @AutoFindViewId(id = R.id.search_buttonch)
    View search_buttonch;
    @AutoFindViewId(id = R.id.ivSearch)
    View ivSearch;
    @AutoFindViewId(id = R.id.cruise_btn)
    View cruise_btn;
    @AutoFindViewId(id = R.id.viewpager)
    private ViewPager viewPager;
    @AutoFindViewId(id = R.id.tabLayout)
    TabLayout tabLayout;
    @AutoFindViewId(id = R.id.relativeLayout)
    View relativeLayout;
    private String[] tab_titles;
    /**
     * One entry per tab, in tab order: label, title (translated into the tab text) and the
     * FragmentBean that resolves to the page fragment.
     */
    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();

    private static final int min_distance = 10;          //最小的滑动距离
    private GestureDetector gestureDetector;
    private MyGestureDetector myGestureDetector;

    /**
     * Removes the same listener instance that onSupportCreate registered; the cast assumes the
     * host activity is a MainActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unRegisterFragmentTouchListener(fragmentTouchListener);
    }

    /**
     * Passes the activity's touch events to gestureDetector and returns whether the detector
     * consumed them.
     */
    MainActivity.FragmentTouchListener fragmentTouchListener = new MainActivity.FragmentTouchListener() {

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        ((MainActivity) getActivity()).registerFragmentTouchListener(fragmentTouchListener);
        initViewPageAndTab();
        myGestureDetector = new MyGestureDetector();
        gestureDetector = new GestureDetector(getContext(), myGestureDetector);
        search_buttonch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(StorySearchActivity.class);
            }
        });
        // The search button and the search icon both open StorySearchActivity.
        ivSearch.setOnClickListener(v-> ActivityUtils.startActivity(StorySearchActivity.class));
        // The cruise button exists only in cruise mode; otherwise it is GONE and takes no space.
        if (AppManager.getInstance().isCruiseModel()) {
            cruise_btn.setVisibility(View.VISIBLE);
            cruise_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getInstance().showCruiseDiaLog(getContext());
                }
            });
        } else {
            cruise_btn.setVisibility(View.GONE);
        }

    }


    /**
     * Chooses the selected-tab style: true only when tab 0 is chosen while relativeLayout is fully
     * transparent.
     */
    boolean isAlphaBg = true;

    private void initViewPageAndTab() {
        // Clearing first keeps a repeated call from adding the four tabs twice.
        tabFragmentBeans.clear();
        // The tag follows "android:switcher:<pager id>:<position>", the naming
        // FragmentPagerAdapter gives its pages, so a fragment already held under that tag can be
        // matched.
        tabFragmentBeans.add(new Wrapper3<>(LABEL_RECOMMEND, "首页", new FragmentBean<>("android:switcher:" + viewPager.getId() + ":0", RecommendStoryFragment.class.getName(), null)));
        tabFragmentBeans.add(new Wrapper3<>(LABEL_RECOMMEND, "最新上架", new FragmentBean<>("android:switcher:" + viewPager.getId() + ":1", HomeNewFragment.class.getName(), null)));
        tabFragmentBeans.add(new Wrapper3<>(LABEL_RECOMMEND, "人气榜", new FragmentBean<>("android:switcher:" + viewPager.getId() + ":2", HotFragment.class.getName(), null)));
        tabFragmentBeans.add(new Wrapper3<>(LABEL_RECOMMEND, "分类", new FragmentBean<>("android:switcher:" + viewPager.getId() + ":3", HomeClassifyFragment.class.getName(), null)));
        // A limit of 4 with four pages keeps every page in memory, because at most three pages lie
        // on either side of any page.
        viewPager.setOffscreenPageLimit(tabFragmentBeans.size());
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the legacy setUserVisibleHint calls for the pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {

            @Override
            public int getCount() {
                return tabFragmentBeans.size();
            }

            @Override
            public Fragment getItem(int position) {
                return FragmentBeans.findOrNewFragment(getChildFragmentManager(), tabFragmentBeans.get(position).getT3());
            }
        });

        //将TabLayout与ViewPager绑定在一起
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        // Starting at alpha 0 makes a tab-0 selection take the transparent-header branch until
        // something else raises the alpha.
        relativeLayout.setAlpha(0.0f);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtils.d("changdianji onTabSelected：  " +tab.getPosition());
                // Trace: selecting tab 2 gives isAlphaBg false; selecting tab 0 with alpha 0 gives
                // true. In every branch all tab texts are reset to text_white before the selected
                // tab is styled.
                if (tab.getPosition() != 0) {
                    isAlphaBg = false;
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // Assumes each tab already has the custom view set in the loop below, or
                        // getCustomView returns null here.
                        TextView tvWorkType = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvWorkType);
                        tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
                    }
                } else {
                    isAlphaBg = false;
                    if (relativeLayout.getAlpha() > 0) {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TextView tvWorkType = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvWorkType);
                            tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
                        }
                    } else {
                        isAlphaBg = true;
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TextView tvWorkType = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvWorkType);
                            tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
                        }
                    }
                }
                if (!isAlphaBg) {
                    setTabselectedNormal(tab.getCustomView());
                } else {
                    setTabselectedNormal_(tab.getCustomView());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.d("changdianji onTabUnselected：  " +tab.getPosition());
                // Tab 0 always goes back to the text_white style; other tabs use the white variant
                // only while the header is transparent and tab 0 is selected.
                if (tab.getPosition() == 0) {
                    setTabUnselectedNormal(tab.getCustomView());
                } else {
                    if (relativeLayout.getAlpha() == 0.0f && (tabLayout.getTabAt(0).isSelected())) {
                        setTabUnselectedNormal_(tab.getCustomView());
                    } else {
                        setTabUnselectedNormal(tab.getCustomView());
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.d("changdianji  onTabReselected：  " +tab.getPosition());
                // Reselecting recomputes isAlphaBg from position alone and does not look at
                // relativeLayout's alpha.
                if (tab.getPosition() != 0) {
                    isAlphaBg = false;
                } else {
                    isAlphaBg = true;
                }

                if (!isAlphaBg) {
                    setTabselectedNormal(tab.getCustomView());

                } else {
                    setTabselectedNormal_(tab.getCustomView());
                }
            }

        });
        // Custom views are set after setupWithViewPager has made the tabs; tab i's text is the
        // translation of entry i's title, and every tab starts in the unselected white style.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.item_tab);
            DictionaryManager.getInstance().translate(tabFragmentBeans.get(i).getT2(), (TextView) tabAt.getCustomView().findViewById(R.id.tvWorkType));
            setTabUnselectedNormal_(tabAt.getCustomView());
        }
        // If tab 0 is already selected, TabLayout reports this through onTabReselected, which then
        // gives it the selected style.
        tabLayout.selectTab(tabLayout.getTabAt(0));
    }


    /**
     * 选中设置tab样式
     * @param tabView
     */
    public  void  setTabselectedNormal(View tabView){


        // Posting makes this run after the synchronous colour reset in onTabSelected, so the
        // selected colour (R.color.FFF4D1), 20sp size and visible indicator win.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
                View indicator = tabView.findViewById(R.id.indicator);

                tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.FFF4D1));
                tvWorkType.setBackground(null);
                tvWorkType.setTextSize(20);
                indicator.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 非选中设置tab样式
     * @param tabView
     */
    public  void  setTabUnselectedNormal(View tabView){
        // Restores text_white at 16sp and hides the indicator; posted, so it runs in order with
        // the other style runnables.
        getRootView().post(new Runnable() {
            @Override
            public void run() {

                TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
                View indicator = tabView.findViewById(R.id.indicator);
                tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
                tvWorkType.setBackground(null);
                tvWorkType.setTextSize(16);
                indicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 选中设置tab样式
     * @param tabView
     */
    public  void  setTabselectedNormal_(View tabView){


        // Applies the same colour, 20sp size and visible indicator as setTabselectedNormal; it is
        // the one chosen when isAlphaBg is true.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
                View indicator = tabView.findViewById(R.id.indicator);

                tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.FFF4D1));
                tvWorkType.setBackground(null);
                tvWorkType.setTextSize(20);
                indicator.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * 非选中设置tab样式
     * @param tabView
     */
    public  void  setTabUnselectedNormal_(View tabView){
        // Same as setTabUnselectedNormal except that the colour comes from R.color.white instead
        // of R.color.text_white.
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
                View indicator = tabView.findViewById(R.id.indicator);

                tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                tvWorkType.setBackground(null);
                tvWorkType.setTextSize(16);
                indicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_home;
    }

    /**
     * Returning true from onScroll makes fragmentTouchListener report scroll gestures as consumed;
     * other events keep SimpleOnGestureListener's default results.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            return true;
        }


    }

}
