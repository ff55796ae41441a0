/*
 * Hosts UserFeedBackFragment with no arguments. The title bar has a back arrow that closes the
 * screen and a "我的建议" action that opens the user's feedback list in UserFeedBackListActivity.
 */
package com.renberia.app.module.other.feedback;

import android.view.View;
import android.widget.TextView;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserFeedBackActivity extends AbstractContainerActivity<UserFeedBackFragment> {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle("意见与反馈");
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // The action is registered under the key "myProposal", and the next two lookups use that
        // same key. The cast on the next line expects the action view to be a TextView so its text
        // can be set to white.
        titleBar.addActionText("我的建议", "myProposal");
        ((TextView) titleBar.getActionView("myProposal")).setTextColor(ResourceUtils.getColor(R.color.white));
        titleBar.getActionView("myProposal").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(UserFeedBackListActivity.class);
            }
        });
    }

    @Override
    protected FragmentBean<UserFeedBackFragment> getFragmentBean() {
        // The fragment gets no arguments bundle.
        return new FragmentBean<>(null, UserFeedBackFragment.class.getName(), null);
    }
}
