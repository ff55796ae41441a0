/*
 * Container activity that hosts one UserVipCustomFragment without a title bar. It forwards its
 * launch Bundle to that fragment and releases the phone-number auth manager when it is destroyed.
 */
package com.renberia.app.module.user.vip;

import android.os.Bundle;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

public class UserVipCenterActivity extends AbstractContainerActivity<UserVipCustomFragment> {
    /**
     * Holds the launch Bundle from onInitParam, and getFragmentBean passes it to the fragment, so
     * it is null until onInitParam has run.
     */
    Bundle data;
    @Override
    protected FragmentBean<UserVipCustomFragment> getFragmentBean() {
        return new FragmentBean<>(null, UserVipCustomFragment.class.getName(), data);
    }
    @Override
    public void onInitParam(Bundle in) {
        super.onInitParam(in);
        data=in;
        LogUtils.d("获取参数", in.getString("WorkName"));
    }
    @Override
    protected boolean showTitleBar() {
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        PhoneNumAuthManager.getInstance().onDestroy();
    }

}
