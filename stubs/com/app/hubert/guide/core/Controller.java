// Stand-in for NewbieGuide's Controller (com.app.hubert.guide, not served here): shows the pages one
// at a time in a layer over the activity's content (android.R.id.content). A click on one of the
// page's click ids, or anywhere when the page is everywhere-cancelable, moves on to the next page;
// past the last page the guide is removed. Each label's show count is kept in SharedPreferences.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private static final String SP_NAME = "NewbieGuide";
    private final Builder mBuilder;
    private FrameLayout mLayer;
    private int mCurrent;

    Controller(Builder builder) {
        mBuilder = builder;
    }

    public void show() {
        if (isShowing() || mBuilder.activity == null || mBuilder.pages.isEmpty()) {
            return;
        }
        SharedPreferences sp = mBuilder.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int shown = sp.getInt(mBuilder.label, 0);
        if (!mBuilder.alwaysShow && shown >= mBuilder.showCounts) {
            return;
        }
        sp.edit().putInt(mBuilder.label, shown + 1).apply();
        mLayer = new FrameLayout(mBuilder.activity);
        mLayer.setClickable(true);
        ViewGroup content = mBuilder.activity.findViewById(android.R.id.content);
        content.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mBuilder.onGuideChangedListener != null) {
            mBuilder.onGuideChangedListener.onShowed(this);
        }
        showPage(0);
    }

    public void showPage(int index) {
        if (!isShowing()) {
            return;
        }
        if (index >= mBuilder.pages.size()) {
            remove();
            return;
        }
        mCurrent = index;
        GuidePage page = mBuilder.pages.get(index);
        mLayer.removeAllViews();
        mLayer.setBackgroundColor(page.getBackgroundColor());
        View view = LayoutInflater.from(mBuilder.activity).inflate(page.getLayoutRes(), mLayer, false);
        mLayer.addView(view);
        View.OnClickListener next = v -> showPage(mCurrent + 1);
        mLayer.setOnClickListener(page.isEverywhereCancelable() ? next : null);
        mLayer.setClickable(true);
        for (int id : page.getClickIds()) {
            View target = view.findViewById(id);
            if (target != null) {
                target.setOnClickListener(next);
            }
        }
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
        }
        if (mBuilder.onPageChangedListener != null) {
            mBuilder.onPageChangedListener.onPageChanged(index);
        }
    }

    public void remove() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        mLayer = null;
        if (mBuilder.onGuideChangedListener != null) {
            mBuilder.onGuideChangedListener.onRemoved(this);
        }
    }

    public boolean isShowing() {
        return mLayer != null;
    }
}
