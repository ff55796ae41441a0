/*
 * Adds scaling and a selected-tab background to the base class's color-changing pager title as the
 * pager scrolls. Both size axes move linearly between mMinScale and 1 with the progress fraction
 * passed to onEnter or onLeave. The background drawable is set while the tab is entering and
 * cleared while it is leaving.
 */
package com.renberia.app.module.main.view;

import android.content.Context;

import com.dravavio.tool.utils.ResourceUtils;
import com.renberia.app.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleBackGroundPagerTitleView extends ColorTransitionPagerTitleView{
    /**
     * Scale used when the tab is fully unselected. With the default 0.75, an enterPercent of 0.5
     * gives 0.75 + 0.25 * 0.5 = 0.875.
     */
    private float mMinScale = 0.75f;  //从0.75f-->1

    public ScaleBackGroundPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);  // 实现颜色渐变
        // X and Y get the same value, so the text keeps its aspect ratio while it grows.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        // This runs on every onEnter call, not only at full progress, so the background appears as
        // soon as the tab starts entering.
        setBackground(ResourceUtils.getDrawable(R.drawable.main_select_tab));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight); // 实现颜色渐变
        // This is the onEnter formula in reverse: leavePercent 0 gives 1.0, and 1 gives mMinScale
        // (0.75 by default).
        setScaleX((mMinScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((mMinScale - 1.0f) * leavePercent + 1.0f);
        // Removing the background here is what keeps it on only the tab being selected.
        setBackground(null);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
