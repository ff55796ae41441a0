/*
 * Fluent builder over one utilcode SpanUtils; each setter returns this so appends and styles
 * chain, and create produces the final SpannableStringBuilder.
 */
package com.dravavio.tool.utils;

import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * 拼接富文本, 样式作用于最后 append 的一段. 交给 utilcodex 的 SpanUtils.
 */
public final class SpanUtils {

    private final com.blankj.utilcode.util.SpanUtils span = new com.blankj.utilcode.util.SpanUtils();

    public SpanUtils append(CharSequence text) {
        span.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        span.setForegroundColor(color);
        return this;
    }

    /**
     * A click span reacts to taps only if the TextView showing the text has a link movement method
     * set.
     */
    public SpanUtils setClickSpan(int color, boolean underline, View.OnClickListener listener) {
        span.setClickSpan(color, underline, listener);
        return this;
    }

    public SpannableStringBuilder create() {
        return span.create();
    }
}
