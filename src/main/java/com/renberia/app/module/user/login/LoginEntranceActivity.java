/*
 * Hosts LoginEntranceFragment without a title bar and carries out its LoginEntranceStateListener
 * requests. Agreement links open protocol pages through ProtocolManager with result consumers that
 * do nothing, and the user and privacy handlers also record an analytics action. Phone login is
 * handed to JumpActivityUtil. Guest and cruise success each hand off to their own JumpActivityUtil
 * method. Any child fragment finishing closes this activity.
 */
package com.renberia.app.module.user.login;

import android.os.Bundle;

import androidx.core.util.Consumer;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.base.OnChildFragmentFinishListener;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.utils.JumpActivityUtil;

/**
 * 文件说明：默认的登录界面
 */

public class LoginEntranceActivity extends AbstractContainerActivity<LoginEntranceFragment> implements LoginEntranceFragment.LoginEntranceStateListener, OnChildFragmentFinishListener {
    @Override
    protected FragmentBean<LoginEntranceFragment> getFragmentBean() {
        return new FragmentBean<>(null, LoginEntranceFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    public void onStartUserAgreement() {

        // Result ignored; only the analytics action below records that the user agreement was
        // opened.
        ProtocolManager.getInstance().startUserAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },true);
        UpdateManager.updateAction("Agreement_Check_Usercontent");

    }
    @Override
    public void onStartThirdAgreement() {
        // No analytics action here, unlike the user and privacy agreement handlers.
        ProtocolManager.getInstance().startThirdAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },true);
    }

    @Override
    public void onStartPrivacyAgreement() {
        ProtocolManager.getInstance().startPrivacyAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },true);
        UpdateManager.updateAction("Agreement_Check_Privacy");
    }

    @Override
    public void onStartPhoneLogin() {
        JumpActivityUtil.JumpToLoginActivity(this);
    }

    @Override
    public void onGuestLoginSuccess()
    {
        LogUtils.d("开始登录成功");
        // LoginEntranceFragment has already set LOGIN before calling this listener, so this set
        // leaves the model unchanged.
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        JumpActivityUtil.LoginSucceed(this);
    }
    @Override
    public void onCruiseLoginSuccess() {
        // The app model is not touched here; LoginEntranceFragment sets CRUISE before calling
        // this.
        JumpActivityUtil.CruiseLoginSucceed(this);
    }

    @Override
    public void onChildFragmentFinish(String tag, String key, Bundle results) {
        // Tag, key and results are ignored; any child finish closes this entrance screen.
        finish();
    }


}
