/*
 * Builds AgreementActivity from an intent that carries a title, content, resource type and button
 * flag, runs it through setup, and checks the text view, the hidden web view and the closing tap.
 */
package com.renberia.app.module.other.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravavio.tool.utils.BundleUtil;
import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agreement screen with the extras ProtocolManager passes: "txt" shows the text itself and,
 * with SHOW_BTN, buttons whose agree closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementActivityTest {

    private static AgreementActivity start(String content, String resType, boolean showButton) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AgreementActivity.class);
        // The extras go in through BundleUtil's builder under the keys the screen reads; the title
        // is the same for every start.
        intent.putExtras(BundleUtil.newBuilder().putString("Title", "注销须知").putBoolean("SHOW_BTN", showButton)
                .putString("Content", content).putString("ResType", resType).build());
        // setup takes the activity through create, start and resume, so its views are in place for
        // findViewById.
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    @Test
    public void textIsShownAndAgreeCloses() {
        AgreementActivity activity = start("注销后数据无法恢复。", "txt", true);
        assertEquals("注销后数据无法恢复。", ((TextView) activity.findViewById(R.id.contentView)).getText().toString());
        // With the txt type the web view stays gone and the content goes to the text view.
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
        activity.findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
