/*
 * Hosts UserAccountDestroyFragment in the shared container activity, with a visible title bar
 * whose back arrow closes the screen.
 */
package com.renberia.app.module.user.unregister;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

/**
 * Deleting the user's account (UserAccountDestroyFragment), opened from 账号与安全.
 */
public class UserAccountDestroyActivity extends AbstractContainerActivity<UserAccountDestroyFragment> {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(getString(R.string.account_destroy_title));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<UserAccountDestroyFragment> getFragmentBean() {
        // The fragment is identified only by its class name; the other two bean fields are left
        // null.
        return new FragmentBean<>(null, UserAccountDestroyFragment.class.getName(), null);
    }
}
