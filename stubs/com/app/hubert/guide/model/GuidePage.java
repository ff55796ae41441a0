// Stand-in for NewbieGuide's GuidePage (com.app.hubert.guide, not served here): one page's layout,
// the ids whose click moves on to the next page, background colour and listener.
package com.app.hubert.guide.model;

import com.app.hubert.guide.listener.OnLayoutInflatedListener;

/**
 * Only the layout, click ids, background, cancel flag and listener are kept; the library's page
 * also holds highlight areas and enter and exit animations.
 */
public class GuidePage {
    private int mLayoutRes;
    private int[] mClickIds = new int[0];
    private int mBackgroundColor = 0xb2000000;
    private boolean mEverywhereCancelable = true;
    private OnLayoutInflatedListener mOnLayoutInflatedListener;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setLayoutRes(int layoutRes, int... clickIds) {
        mLayoutRes = layoutRes;
        mClickIds = clickIds;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        mEverywhereCancelable = cancelable;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mOnLayoutInflatedListener = listener;
        return this;
    }

    public int getLayoutRes() {
        return mLayoutRes;
    }

    public int[] getClickIds() {
        return mClickIds;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public boolean isEverywhereCancelable() {
        return mEverywhereCancelable;
    }

    public OnLayoutInflatedListener getOnLayoutInflatedListener() {
        return mOnLayoutInflatedListener;
    }
}
