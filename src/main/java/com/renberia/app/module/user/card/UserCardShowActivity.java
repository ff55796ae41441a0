/*
 * Hosts UserCardShowFragment full screen without a title bar. It passes the launching intent's
 * extras, from which the fragment reads role_id and source, as the fragment's arguments.
 */
package com.renberia.app.module.user.card;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserCardShowActivity extends AbstractContainerActivity<UserCardShowFragment> {

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected FragmentBean<UserCardShowFragment> getFragmentBean() {
        return new FragmentBean<>(null, UserCardShowFragment.class.getName(), getIntent().getExtras());
    }

}
