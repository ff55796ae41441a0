/*
 * Main screen holding a ViewPager of tab pages under a bottom TabLayout with custom tab views.
 * onSupportCreate copies the intent extras into one Bundle, builds a FragmentBean per page from
 * it, creates the tabs, links pager and tabs in both directions, selects a tab, and then starts
 * VIP card and command data loading. Every touch is fanned out to registered listeners before
 * normal dispatch. Back press either shows a retention dialog or ends the process, depending on
 * FateSettingManager.
 */
package com.renberia.app.module.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.ColorUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.helper.CommandDataHelper;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.manager.config.VipPayPageManager;
import com.renberia.app.module.main.tab.HomeFragment;
import com.renberia.app.module.main.tab.MyFragment;
import com.renberia.app.module.story.OnStartStoryListener;
import com.renberia.app.module.story.chat.dialog.DetainmentFateChatDialog;
import com.renberia.app.module.story.chat.dialog.DetainmentFateDialog;
import com.renberia.app.utils.JumpActivityUtil;
import com.taobao.sophix.SophixManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements OnStartStoryListener {

    public static List<Bitmap> mainPortraitBitmap = new ArrayList();
    public static String Home = "HomeFragment";
    public static String Book = "BookFragment";
    public static String My = "MyFragment";

    public static String Classify = "ClassifyFragment";

    public static String ReWard = "ReWardFragment";


    @AutoFindViewId(id = R.id.fragment_container_viewpager)
    ViewPager viewPager;

    @AutoFindViewId(id = R.id.tab_layout)
    TabLayout mTabLayout;

    @AutoFindViewId(id = R.id.mainactivity)
    View mainactivity;

    /**
     * One entry per pager page: a key, a label and the FragmentBean that builds the page. The list
     * index is the page position, and its size drives both getCount and the offscreen limit.
     */
    private final List<Wrapper3<String, String, FragmentBean>> tablowFragmentBeans = new ArrayList<>();


    private int[] tab_imgs;
    private String[] tab_titles;

    /**
     * Registered listeners get every touch the activity dispatches; one that is never unregistered
     * stays referenced here and keeps being called.
     */
    private ArrayList<FragmentTouchListener> mFragmentTouchListeners = new ArrayList<>();

    public void registerFragmentTouchListener(FragmentTouchListener listener) {
        mFragmentTouchListeners.add(listener);
    }

    public void unRegisterFragmentTouchListener(FragmentTouchListener listener) {
        mFragmentTouchListeners.remove(listener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners are notified before normal dispatch, and their return values are ignored, so
        // they observe events but cannot consume them.
        for (FragmentTouchListener listener : mFragmentTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one; the extras are
        // only read into the page Bundle during onSupportCreate.
        setIntent(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        PhoneNumAuthManager.getInstance().onDestroy();
        // Extras are copied into a fresh Bundle, which is empty when the intent carries none, and
        // both pages receive that same Bundle.
        Bundle bundle = BundleUtil.newBuilder()
                .putAll(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras())
                .build();
        // Titles and icons are paired by index in setTabs, so both arrays must have the same
        // length and order.
        tab_titles = new String[]{
                "首页",
                "我的",
        };
        tab_imgs = new int[]{
                R.drawable.tab_home,R.drawable.tab_my
        };
        // The tag follows the "android:switcher:<pager id>:<n>" form that FragmentPagerAdapter
        // uses for its fragment tags; the beans are resolved into fragments in getItem.
        FragmentBean HomeFragmentBean = new FragmentBean("android:switcher:" + viewPager.getId() + ":0", HomeFragment.class.getName(), bundle);
        FragmentBean MyFragmentBean = new FragmentBean("android:switcher:" + viewPager.getId() + ":4", MyFragment.class.getName(), bundle);
        //一个tab对应FragmentBeans列表, 限定一个tab只显示一个Fragment
        tablowFragmentBeans.add(new Wrapper3<>(Home, "书城", HomeFragmentBean));
        tablowFragmentBeans.add(new Wrapper3<>(Home, "我的", MyFragmentBean));



        // Tabs are created before the pager adapter and the tab listener exist, so the initial
        // selection in setTabs fires none of the color callbacks below.
        setTabs(tab_titles, tab_imgs);

        // With BEHAVIOR_SET_USER_VISIBLE_HINT, pages that are not current still reach resumed and
        // are told via setUserVisibleHint whether they are visible.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tablowFragmentBeans.size();
            }

            @Override
            public Fragment getItem(int position) {
                // The bean at the same position is turned into a fragment, reusing an existing one
                // where FragmentBeans finds it.
                return FragmentBeans.findOrNewFragment(getChildFragmentManager(), tablowFragmentBeans.get(position).getT3());
            }
        });
        // Swiping moves the tab selection; the listener set below moves the pager when a tab is
        // picked, so the two stay in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        // The limit equals the page count (2 here), so no page is destroyed while off screen.
        viewPager.setOffscreenPageLimit(tablowFragmentBeans.size());
        // Zero height hides the indicator, so selection is shown only by the label color set in
        // the listener.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // getCustomView depends on every tab having the custom view attached in setTabs.
                TextView my_tv_des = tab.getCustomView().findViewById(R.id.tv_des);
                my_tv_des.setTextColor(ColorUtils.string2Int("#FFDCA3"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                TextView my_tv_des = tab.getCustomView().findViewById(R.id.tv_des);
                my_tv_des.setTextColor(ColorUtils.string2Int("#60FFFFFF"));
            }

        });

        // Tab 0 was selected silently in setTabs. Selecting index 1 here calls onTabUnselected for
        // tab 0 and onTabSelected for tab 1, which sets both label colors and moves the pager to
        // page 1.
        mTabLayout.selectTab(mTabLayout.getTabAt(1));
        // These loads start only after the pager and tabs are fully wired.
        VipPayPageManager.loadVipCardData();
        CommandDataHelper.INSTANCE.queryCommandData();

    }

    /**
     * 切换主页大项
     */
    public void changePage(int index) {
        // Moving the pager also moves the tab selection through the page change listener.
        viewPager.setCurrentItem(index);
    }

    private void setTabs(String[] tab_titles, int[] tab_imgs) {
        // tab_imgs is read with the same index, so it must hold at least as many entries as
        // tab_titles.
        for (int i = 0; i < tab_titles.length; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            View view = getLayoutInflater().inflate(R.layout.item_tab_low, null);
            tab.setCustomView(view);
            TextView tv_des = view.findViewById(R.id.tv_des);
            tv_des.setText(tab_titles[i]);
            ImageView iv_top = view.findViewById(R.id.iv_top);
            iv_top.setImageResource(tab_imgs[i]);
            // Only the first tab is added as selected.
            if (i == 0) {
                mTabLayout.addTab(tab, true);
            } else {
                mTabLayout.addTab(tab, false);
            }

        }
    }


    @Override
    public void onStartStory(String storyName) {
        JumpActivityUtil.jumpToChatActivity(this, storyName);
    }

    /**
     * 重写返回，按设置弹出挽留框后退出进程
     */
    @Override
    public void onBackPressed() {
        // If the setting is open and the fate count is above zero, a dialog is shown whose
        // callback finishes all activities and then kills the process. If the count is zero or
        // less, a chat dialog is shown whose callback only kills the process. If the setting is
        // closed, the process is killed at once. super.onBackPressed is never called, and neither
        // callback reads its Boolean.
        if (FateSettingManager.getInstance().isOpen) {
            if (FateSettingManager.getInstance().getCurrentFateNum() > 0) {

                DetainmentFateDialog detainmentFateDialog = new DetainmentFateDialog();
                detainmentFateDialog.consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        ActivityUtils.finishAllActivities();
                        SophixManager.getInstance().killProcessSafely();
                    }
                };
                // The dialog is shown on the top activity, which must be a FragmentActivity for
                // this cast to succeed.
                detainmentFateDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "DetainmentFateDialog");

            } else {

                DetainmentFateChatDialog detainmentFateChatDialog = new DetainmentFateChatDialog();
                detainmentFateChatDialog.consumer = new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        SophixManager.getInstance().killProcessSafely();
                    }
                };
                detainmentFateChatDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "DetainmentFateChatDialog");
            }
        } else {
            SophixManager.getInstance().killProcessSafely();
        }
    }


    /**
     * dispatchTouchEvent ignores the returned boolean.
     */
    public interface FragmentTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

}
