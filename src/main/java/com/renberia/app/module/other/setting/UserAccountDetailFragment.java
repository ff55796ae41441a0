/*
 * Shows the account's bound phone number and forwards a tap on the account-deletion row to the
 * host through UserInfoDetailListener.
 */
package com.renberia.app.module.other.setting;

import android.os.Bundle;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

/**
 * 账号与安全: the bound phone number and the account deletion row, whose tap goes to the host.
 */
public class UserAccountDetailFragment extends BaseFragment {

    public interface UserInfoDetailListener {
        void onUserDestroy();
    }

    @AutoFindViewId(id = R.id.bindPhoneView)
    private SettingView bindPhoneView;
    @AutoFindViewId(id = R.id.destroyAccountView)
    private SettingView destroyAccountView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_detail;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        // The phone is read only when the view is created; when QiWuService has no UserInfo, the
        // row shows an empty string.
        bindPhoneView.setContent(userInfo == null ? "" : userInfo.getUserPhone());
        // Deletion is not done here: the tap only calls onUserDestroy on the
        // UserInfoDetailListener that getParentBehavior returns.
        destroyAccountView.setOnClickListener(v -> getParentBehavior(UserInfoDetailListener.class).onUserDestroy());
    }
}
