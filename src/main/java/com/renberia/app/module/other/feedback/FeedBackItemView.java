package com.renberia.app.module.other.feedback;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A contact field of the feedback form (email, WeChat, QQ): an edit box set up in the layout
 * like an EditText (hint, inputType).
 */
public class FeedBackItemView extends AppCompatEditText {

    public FeedBackItemView(Context context) {
        super(context);
    }

    public FeedBackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text typed in, trimmed ("" when empty).
     */
    public String getEditText() {
        return getText() == null ? "" : getText().toString().trim();
    }
}
