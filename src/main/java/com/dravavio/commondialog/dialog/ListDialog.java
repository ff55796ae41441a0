/*
 * A list dialog that can be styled and placed as a drop-down. setPopupFromView only records the
 * anchor. onCreate later reads the anchor's screen position and moves the window there, so the
 * anchor must be laid out by then.
 */
package com.dravavio.commondialog.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravavio.commondialog.dialog.base.BaseListDialog;
import com.dravavio.widget.R;

/**
 * List dialog that can drop down from a view like a popup menu.
 */
public class ListDialog extends BaseListDialog<ListDialog> {
    private View anchor;

    public ListDialog(Context context) {
        super(context);
    }

    /**
     * Wrap-sized, undimmed, closed by a touch outside.
     */
    public ListDialog setPopupMenuLayoutStyle() {
        return setStyle(R.style.DvPopupMenuDialog)
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeightWrap()
                .setCanceledOnTouchOutside(true);
    }

    /**
     * Places the dialog under the anchor, right-aligned with it.
     */
    public ListDialog setPopupFromView(View anchor) {
        this.anchor = anchor;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.END;
            // With END gravity, x is the gap from the screen's right edge to the anchor's right
            // edge. For example, a 1080 px screen and an anchor at 900 that is 120 wide give 1080
            // − 900 − 120 = 60.
            params.x = anchor.getResources().getDisplayMetrics().widthPixels - location[0] - anchor.getWidth();
            // Top gravity puts the dialog's top edge right at the anchor's bottom edge.
            params.y = location[1] + anchor.getHeight();
            // Lets the window be placed in full-screen coordinates, matching the values measured
            // with getLocationOnScreen.
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            getWindow().setAttributes(params);
        }
    }
}
