/*
 * Builds a settings row by inflating a fixed layout into itself and filling its parts from styled
 * attributes once, in the constructor. The constructor sets content and images through the same
 * public setters callers use later, so XML and code follow one rule: a zero resource or a null
 * drawable hides an image. The title view is only a local, so the title can only come from XML.
 */
package com.dravavio.widget.settingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.widget.R;

/**
 * A settings row: a title on the left, then a content text or content image, and an action icon
 * on the right. Inflated from dv_layout_setting_view and set from SettingView XML attributes.
 */
public class SettingView extends FrameLayout {
    private final TextView contentView;
    private final ImageView contentImageView;
    private final ImageView actionImageView;

    public SettingView(@NonNull Context context) {
        this(context, null);
    }

    public SettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this row and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.dv_layout_setting_view, this, true);
        TextView titleView = findViewById(R.id.dvSettingTitle);
        contentView = findViewById(R.id.dvSettingContent);
        contentImageView = findViewById(R.id.dvSettingContentImage);
        actionImageView = findViewById(R.id.dvSettingActionImage);
        // With null attrs, as the one-argument constructor passes, every read below falls back to
        // its default: null text and resource 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
        titleView.setText(typedArray.getText(R.styleable.SettingView_settingTitle));
        setContent(typedArray.getText(R.styleable.SettingView_settingContent));
        // A missing attribute gives 0, so the image starts hidden; for example, an XML row with
        // only a title shows neither a content image nor an action icon.
        setContentImageResource(typedArray.getResourceId(R.styleable.SettingView_settingContentImage, 0));
        setActionImageResource(typedArray.getResourceId(R.styleable.SettingView_settingActionImage, 0));
        // No read of typedArray may follow this call.
        typedArray.recycle();
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /**
     * 0 hides the content image.
     */
    public void setContentImageResource(int resId) {
        contentImageView.setImageResource(resId);
        contentImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * Pictures set on this view directly skip setContentImageResource, so its visibility stays as
     * last set.
     */
    public ImageView getContentImageView() {
        return contentImageView;
    }

    /**
     * 0 hides the action icon.
     */
    public void setActionImageResource(int resId) {
        actionImageView.setImageResource(resId);
        actionImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * Null hides the action icon.
     */
    public void setActionImageDrawable(Drawable drawable) {
        actionImageView.setImageDrawable(drawable);
        actionImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }
}
