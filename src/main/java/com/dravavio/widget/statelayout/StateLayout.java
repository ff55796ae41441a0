package com.dravavio.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds one child per state (content, error, ...), each marked with a tag in XML. Showing a state
 * makes that child visible and hides the others; until then all children stay as laid out.
 */
public class StateLayout extends FrameLayout {

    public StateLayout(@NonNull Context context) {
        this(context, null);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the direct child whose tag equals the given tag. An unknown tag hides every child.
     */
    public void showView(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(tag != null && tag.equals(child.getTag()) ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the given direct child and hides the others.
     */
    public void showView(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }
}
