/*
 * Hosts ModifyNickNameFragment under a title bar that shows the nickname title and has a back
 * arrow that calls back().
 */
package com.renberia.app.module.user.modifynickname;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

/**
 * Changing the user's nickname (ModifyNickNameFragment), opened from the profile.
 */
public class ModifyNickNameActivity extends AbstractContainerActivity<ModifyNickNameFragment> {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);
        titleBar.setTitle(getString(R.string.modify_nickname_title));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<ModifyNickNameFragment> getFragmentBean() {
        // Only the fragment class name is given, with no arguments; unlike the story list hosts,
        // this activity implements no callback interface.
        return new FragmentBean<>(null, ModifyNickNameFragment.class.getName(), null);
    }
}
