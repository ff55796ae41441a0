/*
 * Hosts LoginFragment full screen with no title bar and answers its LoginStateListener callbacks.
 * A successful login hands off to JumpActivityUtil.LoginSucceed, marks the app model as LOGIN and
 * reports an analytics action. Each agreement callback opens the matching protocol page through
 * ProtocolManager.
 */
package com.renberia.app.module.user.login;

import androidx.core.util.Consumer;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.utils.JumpActivityUtil;

public class LoginActivity extends AbstractContainerActivity<LoginFragment> implements LoginFragment.LoginStateListener
{

    @Override
    protected FragmentBean<LoginFragment> getFragmentBean() {
        // Only the fragment class name is supplied; the other two arguments are null.
        return new FragmentBean<>(null, LoginFragment.class.getName(), null);
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    public void onLoginSuccess() {
        JumpActivityUtil.LoginSucceed(this);
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        UpdateManager.updateAction("Phone_Login_Success");
    }

    @Override
    public void onStartUserAgreement() {

        // The result consumer is empty, so whatever the agreement page reports back is ignored;
        // the privacy and third-party pages below are opened the same way.
        ProtocolManager.getInstance().startUserAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },true);
        UpdateManager.updateAction("Agreement_Check_Usercontent");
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
    public void onStartThirdAgreement() {
        // Unlike the user and privacy pages, opening the third-party sharing list records no
        // analytics action.
        ProtocolManager.getInstance().startThirdAgreementActivity(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        },true);
    }
}
