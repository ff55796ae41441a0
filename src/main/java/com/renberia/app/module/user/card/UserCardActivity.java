/*
 * Hosts UserCardFragment full screen with no title bar. It hands the launching intent's extras to
 * the fragment as its arguments through a FragmentBean with a null tag.
 */
package com.renberia.app.module.user.card;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserCardActivity extends AbstractContainerActivity<UserCardFragment> {

    @Override
    protected FragmentBean<UserCardFragment> getFragmentBean() {
        return new FragmentBean<>(null, UserCardFragment.class.getName(), getIntent().getExtras());
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }
}
