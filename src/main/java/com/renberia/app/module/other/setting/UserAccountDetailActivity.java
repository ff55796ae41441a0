/*
 * Shows the account and security screen: a container activity that hosts UserAccountDetailFragment
 * under a title bar whose back icon calls back(). It also implements the fragment's
 * UserInfoDetailListener, and opens UserAccountDestroyActivity when onUserDestroy is invoked.
 */
package com.renberia.app.module.other.setting;

import android.view.View;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.unregister.UserAccountDestroyActivity;

/**
 * 用户账号详细界面
 */
public class UserAccountDetailActivity extends AbstractContainerActivity<UserAccountDetailFragment> implements UserAccountDetailFragment.UserInfoDetailListener{

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        // Super runs first, so the title, icon and click listener below are applied after the base
        // class's own title-bar setup.
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(ResourceUtils.getString(R.string.qiwu_account_security));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected FragmentBean<UserAccountDetailFragment> getFragmentBean() {
        // The fragment is named by its class name string, and the other two constructor arguments
        // are passed as null.
        return new FragmentBean<>(null, UserAccountDetailFragment.class.getName(),null);
    }
    @Override
    public void onUserDestroy() {
        // Opens the destruction screen on top of this one. This activity is not finished here, so
        // going back returns to it.
        ActivityUtils.startActivity(UserAccountDestroyActivity.class);
    }
}
