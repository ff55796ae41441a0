/*
 * Hosts UserInfoDetailFragment under a title bar and serves as its UserInfoDetailListener; the
 * fragment reaches these callbacks through getParentBehavior. A nickname tap opens
 * ModifyNickNameActivity. A bind-phone tap opens PhoneNumAuthManager's bind page for the current
 * QiWuService user. The title bar's back icon calls back().
 */
package com.renberia.app.module.user.info;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.manager.PhoneNumAuthManager;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.modifynickname.ModifyNickNameActivity;

public class UserInfoDetailActivity extends AbstractContainerActivity<UserInfoDetailFragment> implements UserInfoDetailFragment.UserInfoDetailListener {
    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void onInitTitleBar(TitleBar titleBar) {
        super.onInitTitleBar(titleBar);

        titleBar.setTitle(ResourceUtils.getString(R.string.qiwu_user_info));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);

        // 返回按钮的点击事件
        titleBar.getNavigationView().setOnClickListener(v -> back());
    }

    @Override
    protected FragmentBean<UserInfoDetailFragment> getFragmentBean() {
        // Only the fragment class name is given; the other two FragmentBean values are null.
        return new FragmentBean<>(null, UserInfoDetailFragment.class.getName(), null);
    }

    @Override
    public void onModifyHead() {
    }

    @Override
    public void onModifyNickName() {
        ActivityUtils.startActivity(ModifyNickNameActivity.class);
    }

    @Override
    public void onModifyPassword() {
    }

    @Override
    public void onBindPhone() {
        // The bind page receives the current user id and access token from QiWuService, so it acts
        // for the account that is signed in now.
        PhoneNumAuthManager.getInstance().openBindPage(this, QiWuService.getInstance().getCurrentUserId(), QiWuService.getInstance().getAccessToken(), new APICallback<String>() {
            @Override
            public void onError(ErrorInfo errorInfo) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }
}
