/*
 * Hosts UserFeedBackDesFragment, passing it the launching intent's extras, under a "建议详情" title
 * bar whose back arrow closes the activity.
 */
package com.renberia.app.module.other.feedback;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserFeedBackDesActivity extends AbstractContainerActivity<UserFeedBackDesFragment> {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle("建议详情");
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The qualified this names the activity, because a bare this inside the anonymous
                // listener would mean the listener itself.
                UserFeedBackDesActivity.this.back();
            }
        });
    }

    @Override
    protected FragmentBean<UserFeedBackDesFragment> getFragmentBean() {
        // Extras are forwarded unchanged, so the fragment reads the same keys the caller supplied.
        return new FragmentBean<>(null, UserFeedBackDesFragment.class.getName(), getIntent().getExtras());
    }
}
