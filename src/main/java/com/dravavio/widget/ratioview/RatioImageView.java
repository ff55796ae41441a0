/*
 * An AppCompatImageView that reads a ratio from XML once and, after normal measuring, replaces the
 * measured height with the width times that ratio.
 */
package com.dravavio.widget.ratioview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dravavio.widget.R;

/**
 * ImageView whose height follows its measured width times the ratio attribute (height / width);
 * a ratio of 0 (the default) keeps normal measuring.
 */
public class RatioImageView extends AppCompatImageView {
    private final float ratio;

    public RatioImageView(@NonNull Context context) {
        this(context, null);
    }

    public RatioImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // Read once in the constructor and final, so the ratio cannot change after inflation.
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Negative ratios also fall back to normal measuring.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // Example: measured width 300 with ratio 0.75 gives height 225; the cast truncates, so
            // 301 gives 225 too. heightMeasureSpec is ignored here.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}
