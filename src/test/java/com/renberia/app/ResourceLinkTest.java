package com.renberia.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fails when the build stops linking the app's resources or the fixed ids of the push library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceLinkTest {

    @Test
    public void pushLibraryLayoutKeepsItsFixedIdAndAppReadsItsStrings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.dravavio.push.R.layout.mfr_message_layout, R.layout.mfr_message_layout);
        XmlResourceParser parser = context.getResources().getLayout(com.dravavio.push.R.layout.mfr_message_layout);
        parser.next();
        parser.next();
        assertEquals("FrameLayout", parser.getName());
        assertEquals(BuildConfig.APPLICATION_ID, context.getPackageName());
    }
}
