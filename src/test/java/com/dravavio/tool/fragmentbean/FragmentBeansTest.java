/*
 * A FragmentBean carries a tag, a fragment class name and arguments. FragmentBeans returns the
 * fragment already added under that tag, or else instantiates the class with the bean's arguments.
 * Creating does not add the fragment, so a second lookup creates another instance. A bean built
 * with a null tag still has one from getFragmentTag. Each test uses the FragmentManager of a fully
 * set-up activity.
 */
package com.dravavio.tool.fragmentbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dravavio.tool.utils.BundleUtil;
import com.dravavio.tool.utils.FragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentBeansTest {

    /**
     * Public and static, so the class can be instantiated by name.
     */
    public static class PageFragment extends Fragment {
    }

    private FragmentManager fm;

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle, so commitNow can run on its manager.
        fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void existingFragmentIsFoundByTagBeforeCreatingOne() {
        FragmentBean<PageFragment> bean = new FragmentBean<>("android:switcher:1:0", PageFragment.class.getName(), null);
        Fragment existing = new PageFragment();
        // commitNow registers the fragment at once, before the lookup.
        fm.beginTransaction().add(existing, "android:switcher:1:0").commitNow();

        assertSame(existing, FragmentBeans.findOrNewFragment(fm, bean));
    }

    @Test
    public void missingFragmentIsCreatedWithItsArguments() {
        Bundle args = BundleUtil.newBuilder().putString("type", "all").build();
        FragmentBean<PageFragment> bean = new FragmentBean<>("android:switcher:1:1", PageFragment.class.getName(), args);

        assertNull(FragmentBeans.findFragment(fm, bean));
        Fragment created = FragmentBeans.findOrNewFragment(fm, bean);
        assertEquals(PageFragment.class, created.getClass());
        assertEquals("all", created.getArguments().getString("type"));
        // A different instance: the created fragment was never added, so the tag still finds
        // nothing.
        assertNotSame(created, FragmentBeans.findOrNewFragment(fm, bean));
    }

    @Test
    public void beanWithoutTagFindsFragmentAddedUnderItsTag() {
        // With a null tag, the lookup uses the tag getFragmentTag gives.
        FragmentBean<PageFragment> bean = new FragmentBean<>(null, PageFragment.class.getName(), null);
        Fragment added = FragmentBeans.newFragment(bean);
        FragmentUtils.add(fm, added, android.R.id.content, bean.getFragmentTag(), false, false);

        assertSame(added, FragmentBeans.findFragment(fm, bean));
    }
}
