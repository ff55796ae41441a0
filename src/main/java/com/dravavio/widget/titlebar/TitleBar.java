/*
 * Composite title bar: a FrameLayout that inflates a fixed child layout holding a navigation icon,
 * a title, a subtitle and a container for action views, then applies styled XML attributes to
 * them. The three-argument constructor, which the other two delegate to, inflates the layout
 * before any attribute is read, so the child view fields are set before a setter touches them.
 * Action items are added with a string tag and later found, hidden, shown or removed by comparing
 * that tag with each child of the action container. The other setters write straight through to
 * the inflated title, subtitle and navigation views.
 */
package com.dravavio.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

import com.dravavio.widget.R;

public class TitleBar extends FrameLayout {
    /**
     * Boxed so that null means no action appearance attribute was given, in which case new action
     * texts keep default styling. It is read when addActionText runs, so it affects only texts
     * added afterwards.
     */
    private Integer actionTextAppearance;
    private ViewGroup actionLayout;
    private ImageView navigationView;
    private TextView titleView;
    private TextView subTitleView;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(attrs);
    }

    /**
     * The child layout must be inflated first, because every setter below dereferences a child
     * view field. The icon and both texts are always applied, with resource id 0 and null text
     * when the attribute is absent. Appearance, size and colour are applied only when present, and
     * appearance goes before size and colour, so an explicit size or colour overrides the style.
     */
    private void initAttributeSet(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
        initChildView(R.layout.layout_title_bar);
        setNavigationIcon(typedArray.getResourceId(R.styleable.TitleBar_navigationIcon, 0));
        setTitle(typedArray.getText(R.styleable.TitleBar_titleText));
        if (typedArray.hasValue(R.styleable.TitleBar_titleTextAppearance)) {
            setTitleTextAppearance(typedArray.getResourceId(R.styleable.TitleBar_titleTextAppearance, 0));
        }
        if (typedArray.hasValue(R.styleable.TitleBar_titleTextSize)) {
            // getDimension returns pixels, which is why setTitleTextSize uses COMPLEX_UNIT_PX; for
            // example, 18sp on a screen with scaled density 2 arrives here as 36f.
            setTitleTextSize(typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 0f));
        }
        if (typedArray.hasValue(R.styleable.TitleBar_titleTextColor)) {
            setTitleTextColor(typedArray.getColorStateList(R.styleable.TitleBar_titleTextColor));
        }
        setSubTitle(typedArray.getText(R.styleable.TitleBar_subTitleText));
        if (typedArray.hasValue(R.styleable.TitleBar_subTitleTextAppearance)) {
            setSubTitleTextAppearance(typedArray.getResourceId(R.styleable.TitleBar_subTitleTextAppearance, 0));
        }
        if (typedArray.hasValue(R.styleable.TitleBar_subTitleTextSize)) {
            setSubTitleTextSize(typedArray.getDimension(R.styleable.TitleBar_subTitleTextSize, 0f));
        }
        if (typedArray.hasValue(R.styleable.TitleBar_subTitleTextColor)) {
            setSubTitleTextColor(typedArray.getColorStateList(R.styleable.TitleBar_subTitleTextColor));
        }
        if (typedArray.hasValue(R.styleable.TitleBar_actionTextAppearance)) {
            actionTextAppearance = typedArray.getResourceId(R.styleable.TitleBar_actionTextAppearance, 0);
        }
        // Recycled only after the last attribute read; the array must not be used after this.
        typedArray.recycle();
    }

    /**
     * Inflated without a parent, so the root's own layout params are dropped and it is added as
     * match_parent in both directions (-1, -1). The ids are then searched from this view down; a
     * layout without actionLayout leaves that field null, which the add methods check.
     */
    private void initChildView(int layout) {
        View childView = LayoutInflater.from(getContext()).inflate(layout, null);
        addView(childView, new LayoutParams(-1, -1));
        navigationView = findViewById(R.id.navigationView);
        titleView = findViewById(R.id.titleView);
        subTitleView = findViewById(R.id.subTitleView);
        actionLayout = findViewById(R.id.actionLayout);
    }

    /**
     * Builds a TextView tagged with tag and appends it at wrap_content size (-2, -2) after the
     * existing actions. Tags are not checked for duplicates, so a repeated tag adds a second view,
     * and lookups then return the one added first.
     */
    public void addActionText(CharSequence text, String tag) {
        if (actionLayout != null) {
            TextView textView = new TextView(getContext());
            textView.setTag(tag);
            textView.setText(text);
            if (null != actionTextAppearance) {
                TextViewCompat.setTextAppearance(textView, actionTextAppearance);
            }
            actionLayout.addView(textView, new LayoutParams(-2, -2));
        }
    }

    public void addActionIcon(int icon, String tag) {
        if (actionLayout != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setTag(tag);
            imageView.setImageResource(icon);
            actionLayout.addView(imageView, new LayoutParams(-2, -2));
        }
    }

    /**
     * The caller's view gets tag as its plain tag, replacing any it had. It must not already have
     * a parent, since ViewGroup.addView rejects such a child.
     */
    public void addActionView(View actionView, String tag) {
        if (actionLayout != null) {
            actionView.setTag(tag);
            actionLayout.addView(actionView, new LayoutParams(-2, -2));
        }
    }

    /**
     * Removes only the first child whose tag equals tag; a null or unknown tag leaves the
     * container unchanged.
     */
    public void removeActionView(String tag) {
        View actionView = getActionView(tag);
        if (actionView != null) {
            actionLayout.removeView(actionView);
        }
    }

    /**
     * GONE frees the view's space, so the remaining actions close up; showActionView reverses it.
     */
    public void hideActionView(String tag) {
        View actionView = getActionView(tag);
        if (actionView != null) {
            actionView.setVisibility(GONE);
        }
    }

    public void showActionView(String tag) {
        View actionView = getActionView(tag);
        if (actionView != null) {
            actionView.setVisibility(VISIBLE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public ImageView getNavigationView() {
        return navigationView;
    }

    /**
     * Linear scan of the action container in child order using tag.equals, so a String tag matches
     * a view tagged with an equal String, and the first match wins. A null tag returns null at
     * once.
     */
    public View getActionView(Object tag) {
        if (tag == null) {
            return null;
        }
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View childAt = actionLayout.getChildAt(i);
            if (tag.equals(childAt.getTag())) {
                return childAt;
            }
        }
        return null;
    }

    public void setNavigationIcon(int icon) {
        navigationView.setImageResource(icon);
    }

    public void setNavigationDrawable(Drawable drawable) {
        navigationView.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Wraps one colour in a ColorStateList that uses it for every state, so pressed or disabled
     * states show the same colour.
     */
    public void setTitleTextColor(@ColorInt int color) {
        setTitleTextColor(ColorStateList.valueOf(color));
    }

    public void setTitleTextColor(ColorStateList color) {
        titleView.setTextColor(color);
    }

    public void setTitleTextAppearance(@StyleRes int appearance) {
        TextViewCompat.setTextAppearance(titleView, appearance);
    }

    /**
     * size is in pixels, not sp, so values from code need converting; for example, 16sp at scaled
     * density 3 must be passed as 48f.
     */
    public void setTitleTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    public void setSubTitle(CharSequence text) {
        subTitleView.setText(text);
    }

    public void setSubTitleTextColor(@ColorInt int color) {
        setSubTitleTextColor(ColorStateList.valueOf(color));
    }

    public void setSubTitleTextColor(ColorStateList color) {
        subTitleView.setTextColor(color);
    }

    public void setSubTitleTextAppearance(@StyleRes int appearance) {
        TextViewCompat.setTextAppearance(subTitleView, appearance);
    }

    /**
     * Same pixel unit as setTitleTextSize.
     */
    public void setSubTitleTextSize(float size) {
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
