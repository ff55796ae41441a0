package com.dravavio.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.widget.R;

/**
 * Holds one child per state (content, error, ...), each marked with a tag in XML. Showing a state
 * makes that child visible and hides the others; until then only the content child shows (or,
 * with none tagged so, all children stay as laid out).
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String content = getContext().getString(R.string.state_tag_content);
        for (int i = 0; i < getChildCount(); i++) {
            if (content.equals(getChildAt(i).getTag())) {
                showView(content);
                return;
            }
        }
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
