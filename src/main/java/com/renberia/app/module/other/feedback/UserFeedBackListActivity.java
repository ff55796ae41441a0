/*
 * Hosts UserFeedBackListFragment with no arguments, under a "我的建议" title bar whose back arrow
 * closes the activity.
 */
package com.renberia.app.module.other.feedback;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserFeedBackListActivity extends AbstractContainerActivity<UserFeedBackListFragment> {
    @Override
    protected FragmentBean<UserFeedBackListFragment> getFragmentBean() {
        // The null third argument means the list fragment is created without an arguments bundle.
        return new FragmentBean<>(null, UserFeedBackListFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle("我的建议");
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity-qualified this is needed inside the anonymous listener to reach
                // back().
                UserFeedBackListActivity.this.back();
            }
        });
    }
}
