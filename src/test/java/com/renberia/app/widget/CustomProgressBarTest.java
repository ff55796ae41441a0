package com.renberia.app.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * CustomProgressBar reads its styleable by index (0 = max, 1 = progress), so the attrs' order in
 * res/values/attrs.xml must match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomProgressBarTest {

    @Test
    public void readsMaxAndProgressFromItsAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max_progress, "50")
                .addAttribute(R.attr.progress_value, "20")
                .build();
        CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(50, bar.max_progress);
        assertEquals(20, bar.progress_value);
    }
}
