package net.lucode.hackware.magicindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerHelperTest {
    private final List<ColorTransitionPagerTitleView> titles = new ArrayList<>();

    private MagicIndicator bind(Activity activity, ViewPager pager) {
        MagicIndicator indicator = new MagicIndicator(activity);
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(Color.BLACK);
                title.setSelectedColor(Color.RED);
                title.setText("t" + index);
                titles.add(title);
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, pager);
        return indicator;
    }

    private ViewPager pager(Activity activity) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    @Test
    public void selectedPageTitleTakesSelectedColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = pager(activity);
        pager.setCurrentItem(1, false);
        bind(activity, pager);
        assertEquals(Color.RED, titles.get(1).getCurrentTextColor());
        assertEquals(Color.BLACK, titles.get(0).getCurrentTextColor());

        pager.setCurrentItem(2, false);
        assertEquals(Color.RED, titles.get(2).getCurrentTextColor());
        assertEquals(Color.BLACK, titles.get(1).getCurrentTextColor());
    }

    @Test
    public void titlesBlendWhileThePagerScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagicIndicator indicator = bind(activity, pager(activity));
        indicator.onPageScrolled(0, 0.25f, 0);
        int leaving = titles.get(0).getCurrentTextColor();
        int entering = titles.get(1).getCurrentTextColor();
        // Title 0 is a quarter of the way from red to black, title 1 a quarter from black to red.
        assertTrue(Color.red(leaving) < 255 && Color.red(leaving) > Color.red(entering));
        assertTrue(Color.red(entering) > 0);
        assertEquals(Color.BLACK, titles.get(2).getCurrentTextColor());
    }
}
