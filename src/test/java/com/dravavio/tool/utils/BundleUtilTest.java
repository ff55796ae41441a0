package com.dravavio.tool.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BundleUtilTest {

    @Test
    public void builderPutsEveryValueIntoOneBundle() {
        Bundle extras = new Bundle();
        extras.putString("from", "intent");

        Bundle bundle = BundleUtil.newBuilder()
                .putString("WorkName", "story")
                .putInt("role_id", 3)
                .putBoolean("SHOW_BTN", true)
                .putLong("send_chat_time", 99L)
                .putStringArray("labels", new String[]{"a", "b"})
                .putSerializable("list", new java.util.ArrayList<>(java.util.Arrays.asList(1, 2)))
                .putAll(extras)
                .build();

        assertEquals(7, bundle.size());
        assertEquals("story", bundle.getString("WorkName"));
        assertEquals(3, bundle.getInt("role_id"));
        assertTrue(bundle.getBoolean("SHOW_BTN"));
        assertEquals(99L, bundle.getLong("send_chat_time"));
        assertArrayEquals(new String[]{"a", "b"}, bundle.getStringArray("labels"));
        assertEquals(java.util.Arrays.asList(1, 2), bundle.getSerializable("list"));
        assertEquals("intent", bundle.getString("from"));
    }
}
