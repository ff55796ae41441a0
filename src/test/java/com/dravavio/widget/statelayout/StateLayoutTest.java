/*
 * Checks that StateLayout.showView selects children by tag. The child whose tag matches becomes
 * VISIBLE and the other child becomes GONE. Switching to the other tag swaps them back.
 */
package com.dravavio.widget.statelayout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateLayoutTest {
    private StateLayout stateLayout;
    private View content;
    private View error;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        stateLayout = new StateLayout(context);
        content = new View(context);
        content.setTag("content");
        error = new View(context);
        error.setTag("error");
        stateLayout.addView(content);
        stateLayout.addView(error);
    }

    @Test
    public void showingATagShowsOnlyThatChild() {
        // GONE, not INVISIBLE, is asserted, so a hidden state takes no layout space.
        stateLayout.showView("error");
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());

        stateLayout.showView("content");
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
