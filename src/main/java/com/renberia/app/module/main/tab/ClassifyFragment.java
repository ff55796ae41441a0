/*
 * Builds a two-tab ViewPager of classification pages with a MagicIndicator title bar and a search
 * button that opens the story search screen. The tab list is rebuilt from scratch each time
 * initViewPageAndTab runs. The pager adapter resolves each page from its FragmentBean through the
 * child fragment manager. The navigator draws titles from a separate list, so the two lists must
 * stay the same length for titles and pages to line up.
 */
package com.renberia.app.module.main.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.wrapper.Wrapper3;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.main.view.ScaleTransitionPagerTitleView;
import com.renberia.app.module.story.storysearch.StorySearchActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class ClassifyFragment extends BaseFragment {
    public static final String TAG = "ClassifyFragment";
    @AutoFindViewId(id = R.id.magic_indicator)
    private MagicIndicator magicIndicator;
    @AutoFindViewId(id = R.id.viewPager)
    private ViewPager viewPager;
    @AutoFindViewId(id = R.id.book_search)
    private ImageView book_search;
    /**
     * Each entry holds two title strings and the FragmentBean used to find or create the page. The
     * pager uses only the bean (getT3).
     */
    private final List<Wrapper3<String, String, FragmentBean>> tabFragmentBeans = new ArrayList<>();
    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        book_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(StorySearchActivity.class);
            }
        });

        initViewPageAndTab();
    }

    private void initViewPageAndTab() {

        // Clearing first means a repeated call rebuilds the two tabs instead of appending
        // duplicates.
        tabFragmentBeans.clear();

        final List<String> classify = new ArrayList<>();
        classify.add("男生");
        classify.add("女生");

        // The tag follows the "android:switcher:<pagerId>:<index>" format that
        // FragmentPagerAdapter uses for its page fragments. This lets the lookup match a page
        // fragment already held by the child fragment manager.
        tabFragmentBeans.add(new Wrapper3<>("男生", "男生",
                new FragmentBean<>("android:switcher:" + viewPager.getId() + ":" + 0,
                        ClassifyMaleFragment.class.getName(),
                        null)));
        tabFragmentBeans.add(new Wrapper3<>("女生", "女生",
                new FragmentBean<>("android:switcher:" + viewPager.getId() + ":" + 1,
                        ClassifyMaleFragment.class.getName(),
                        null)));

        // With the limit set to the tab count (2), both pages stay alive while swiping between
        // them.
        viewPager.setOffscreenPageLimit(tabFragmentBeans.size());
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

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return classify.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setNormalColor(ClassifyFragment.this.getResources().getColor(R.color.text_weak));
                titleView.setSelectedColor(ClassifyFragment.this.getResources().getColor(R.color.colorPrimary));
                titleView.setText(classify.get(index));
                titleView.setTextSize(20);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ClassifyFragment.this.getResources().getColor(R.color.colorPrimary));
                return indicator;
            }
        });

        // The navigator must be set before binding. ViewPagerHelper.bind then forwards the pager's
        // scroll and selection events to the indicator, and title clicks move the pager through
        // setCurrentItem.
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_classify;
    }
}
