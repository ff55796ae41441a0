package com.dravavio.tool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    // utilcodex keeps the first Application it sees; each test has its own.
    @Before
    public void setUp() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesRoundTripThroughSharedPreferences() {
        SPUtils.getInstance().put("name", "value");
        SPUtils.getInstance().put("count", 7);
        SPUtils.getInstance().put("time", 1234567890123L);
        SPUtils.getInstance().put("flag", true);

        assertEquals("value", SPUtils.getInstance().getString("name"));
        assertEquals(7, SPUtils.getInstance().getInt("count", -1));
        assertEquals(1234567890123L, SPUtils.getInstance().getLong("time"));
        assertTrue(SPUtils.getInstance().getBoolean("flag"));
    }

    @Test
    public void absentKeysGiveTheDefaults() {
        assertEquals("fallback", SPUtils.getInstance().getString("missing", "fallback"));
        assertEquals(-1, SPUtils.getInstance().getInt("missing", -1));
        assertTrue(SPUtils.getInstance().getBoolean("missing", true));
        assertFalse(SPUtils.getInstance().getBoolean("missing"));
    }
}
