/*
 * Fragment for the custom VIP screen, built on the layout_user_vip_custom layout. Its arguments
 * supply a work name and a send mode, which onSupportCreate passes into a UserVipCustomUI together
 * with the root view. The UI then gets a pay listener that goes back on success and a back-button
 * listener, and its VIP state is refreshed whenever the fragment becomes visible.
 */
package com.renberia.app.module.user.vip;

import android.os.Bundle;

import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.pay.PayBusiness;

public class UserVipCustomFragment extends BaseFragment {
    private UserVipCustomUI userVipCustomUI;
    private String workName = "";
    /**
     * Takes the raw getString result, so it is null when "send_model" is missing. workName instead
     * keeps its default of "" in that case.
     */
    private String send_model = "";

    @Override
    public void onInitParam(Bundle in) {
        super.onInitParam(in);
        super.onInitParam(in);
        String workname = in.getString("WorkName");
        if (workname != null) workName = workname;
        send_model = in.getString("send_model");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        userVipCustomUI.refreshVipState(); //通过 UserVipCustomUI 刷新 VIP状态
    }
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onSupportCreate(Bundle in) {
        super.onSupportCreate(in);
        // Depends on onInitParam having filled workName and send_model. The onSupportVisible
        // refresh also assumes this object already exists.
        userVipCustomUI = new UserVipCustomUI(getRootView(),workName,send_model);
        userVipCustomUI.setPay(new PayBusiness.OnStartPayListener() {
            @Override
            public void onPaySucceed() {
                LogUtils.d("关闭界面");
                back();
            }

            @Override
            public void onPayFail(ErrorInfo errorInfo) {

            }
        });
        userVipCustomUI.setBackListener(v -> back());
        userVipCustomUI.setAdapterData(getContext());
    }




    @Override
    public int getLayoutId() {
        return R.layout.layout_user_vip_custom;
    }
}
