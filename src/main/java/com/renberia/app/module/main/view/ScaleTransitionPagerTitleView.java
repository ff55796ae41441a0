/*
 * Pager title that grows from mMinScale to full size and turns bold as the pager moves onto it,
 * then shrinks and returns to normal weight as it moves away. Color changes come from the base
 * class. The scale is a linear function of the progress fraction in onEnter and onLeave.
 */
package com.renberia.app.module.main.view;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 标题动画，从小变大，字体从纤细变粗
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    /**
     * Smallest scale, reached at full leave. For example, enterPercent 0.4 gives 0.75 + 0.25 * 0.4
     * = 0.85.
     */
    private float mMinScale = 0.75f;  //从0.75f-->1

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);  // 实现颜色渐变
        // Width and height share one factor, so the title scales evenly.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        // The bold face is set on every onEnter call, so the weight changes at once rather than
        // step by step with the scale.
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight); // 实现颜色渐变
        // leavePercent 0 keeps 1.0 and leavePercent 1 reaches mMinScale, e.g. 0.5 gives (0.75 - 1)
        // * 0.5 + 1 = 0.875.
        setScaleX((mMinScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((mMinScale - 1.0f) * leavePercent + 1.0f);
        setTypeface(Typeface.DEFAULT);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
