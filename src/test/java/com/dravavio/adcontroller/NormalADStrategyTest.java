/*
 * Runs NormalADStrategy under Robolectric with three configs, where the middle one has no platform
 * id, and records every callback as text in events. The launch flow and then the reward flow are
 * each expected to report no_fill for a and c, skip b, and end with one total error. events is
 * cleared between the two flows, so each assertion covers only its own flow.
 */
package com.dravavio.adcontroller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dravavio.adapi.ADConfig;
import com.dravavio.adcontroller.bean.ADResultBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * With no platform giving an ad, every config is tried in order (one without a platform is
 * skipped unreported) and the flow ends in onTotalADError once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalADStrategyTest {

    /**
     * Every recorder writes to this one list, so entries from both flows would mix without the
     * clear below.
     */
    private final List<String> events = new ArrayList<>();

    private BaseADStrategy.OnTotalADCallback recorder() {
        return new BaseADStrategy.OnTotalADCallback() {
            @Override
            public void onADSuccess(ADConfig config, ADResultBean resultBean) {
                events.add("success:" + config.getAdId());
            }

            @Override
            public void onADError(ADConfig config, String code, String msg) {
                events.add("error:" + config.getAdId() + ":" + code);
            }

            @Override
            public void onTotalADError() {
                events.add("total");
            }
        };
    }

    @Test
    public void launchAndRewardFallThroughToTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // A minimal owner backed by a registry whose state the test never advances.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        NormalADStrategy strategy = new NormalADStrategy(activity, owner);
        // Config b has an empty adPlatformId; the expected lists show it is neither reported nor
        // counted.
        strategy.putADConfig(Arrays.asList(new Gson().fromJson(
                "[{\"adId\":\"a\",\"adPlatformId\":\"p1\"},{\"adId\":\"b\",\"adPlatformId\":\"\"},{\"adId\":\"c\",\"adPlatformId\":\"p2\"}]",
                ADConfig[].class)));

        strategy.loadLaunchAD(new FrameLayout(activity), recorder(), null);
        // No error:b entry is expected, and total comes last and only once.
        assertEquals(Arrays.asList("error:a:no_fill", "error:c:no_fill", "total"), events);

        events.clear();
        strategy.loadRewardAD(activity, recorder(), null);
        assertEquals(Arrays.asList("error:a:no_fill", "error:c:no_fill", "total"), events);
    }
}
