/*
 * Builds NormalDialog and ListDialog on a Robolectric AppCompatActivity themed with AppTheme and
 * drives them through their views. The first test checks that the builder chain returns a
 * NormalDialog and that empty content hides its view. It also checks that the positive button
 * keeps the dialog open, the negative button closes it, and the dismiss listener receives the
 * dialog. The second test taps the second list item, then checks the selection callback, the
 * selected state of each row and what the positive button hands on.
 */
package com.dravavio.commondialog.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.commondialog.bean.ItemBean;
import com.dravavio.commondialog.bean.ItemBehavior;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.renberia.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // Applied before any dialog is built, so each dialog's context carries this theme.
        activity.setTheme(R.style.AppTheme);
    }

    @Test
    public void builderReturnsTheSubclassAndShowsItsTextsAndButtons() {
        List<Object> events = new ArrayList<>();
        // The chain is assigned to a NormalDialog, so every setter used here must return the
        // subclass type, not the base.
        NormalDialog dialog = new NormalDialog(activity)
                .setCustomView(R.layout.layout_normaldialog)
                .setCancelable(false)
                .setTitle("title")
                .setContent("")
                .setPositiveText("ok")
                .setPositiveListener(events::add)
                .addOnDismissListener(events::add);
        dialog.show();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("title", ((TextView) dialog.getView(R.id.titleView)).getText().toString());
        // Content was set to an empty string, so its view is hidden rather than shown blank.
        assertEquals(View.GONE, dialog.getView(R.id.contentView).getVisibility());

        dialog.getView(R.id.positiveView).performClick();
        assertEquals(Arrays.asList(dialog), events);
        // The positive listener takes the place of closing, so the dialog is still showing after
        // the click.
        assertTrue(shown.isShowing());

        // The negative button has no listener, so it dismisses.
        dialog.getView(R.id.negativeView).performClick();
        // The dismissal is processed on the main looper, so the looper has to be idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isShowing());
        // The second entry comes from the dismiss listener; the negative click itself adds nothing
        // to events.
        assertEquals(Arrays.asList(dialog, dialog), events);
    }

    @Test
    public void singleChoiceListHandsTheTappedItemOn() {
        ItemBehavior first = new ItemBean("first", 1);
        ItemBehavior second = new ItemBean("second", 2);
        List<ItemBehavior> selected = new ArrayList<>();
        List<List<ItemBehavior>> completed = new ArrayList<>();
        ListDialog dialog = new ListDialog(activity)
                .setPopupMenuLayoutStyle()
                .setCustomView(R.layout.layout_chat_content_menu, R.layout.item_chat_menu, 1)
                .setItemList(Arrays.asList(first, second))
                .setOnItemSelectedListener((d, item) -> selected.add(item))
                .setPositiveListener((d, items) -> completed.add(items));
        dialog.show();
        RecyclerView recyclerView = dialog.getView(R.id.recyclerView);
        // Measuring and laying out the list creates its rows, so getChildAt can return them.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 300, 300);

        View secondView = recyclerView.getChildAt(1);
        assertEquals("second", ((TextView) secondView.findViewById(R.id.titleView)).getText().toString());
        secondView.performClick();
        // Laid out again so the rows are rebound with the new selection state.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 300, 300);

        assertEquals(Arrays.asList(second), selected);
        assertTrue(recyclerView.getChildAt(1).isSelected());
        assertFalse(recyclerView.getChildAt(0).isSelected());
        dialog.getView(R.id.positiveView).performClick();
        // The positive listener receives the current selection as a list, here holding just the
        // tapped item.
        assertEquals(Arrays.asList(Arrays.asList(second)), completed);
    }
}
