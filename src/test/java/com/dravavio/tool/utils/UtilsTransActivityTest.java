/*
 * Checks that UtilsSingleTaskTransActivity.start launches that activity and routes its create,
 * resume and new-intent calls to the delegate passed in. It also checks that a plain
 * UtilsTransActivity built without a delegate finishes itself. The started intent is taken from
 * the shadow application and replayed through an ActivityController, so the delegate sees the real
 * lifecycle order.
 */
package com.dravavio.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTransActivityTest {

    // utilcodex keeps the first Application it sees; each test has its own.
    @Before
    public void setUp() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void singleTaskActivityHandsLifecycleAndNewIntentToItsDelegate() {
        final List<String> calls = new ArrayList<>();
        UtilsSingleTaskTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            @Override
            public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
                calls.add("created");
            }

            @Override
            public void onResumed(UtilsTransActivity activity) {
                calls.add("resumed");
            }

            @Override
            public void onNewIntent(UtilsTransActivity activity, Intent intent) {
                calls.add("newIntent:" + intent.getStringExtra("from"));
            }
        });
        // start only records the intent in Robolectric; no activity exists until the intent is
        // built into one below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UtilsSingleTaskTransActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<UtilsSingleTaskTransActivity> controller =
                Robolectric.buildActivity(UtilsSingleTaskTransActivity.class, started).setup();
        controller.newIntent(new Intent().putExtra("from", "login"));

        assertEquals("[created, resumed, newIntent:login]", calls.toString());
    }

    @Test
    public void activityWithoutDelegateFinishes() {
        // Built with no delegate, the activity is expected to be finishing once setup returns.
        UtilsTransActivity activity = Robolectric.buildActivity(UtilsTransActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
