/*
 * Holds the app-wide login mode and agreement versions in a single eagerly created instance,
 * storing them through SPUtils so they persist. The mode lives both in the appModel field and
 * under the APPLOGINMODEL key: setNowModel writes both, getNowModel refreshes the field from
 * storage, and isCruiseModel reads only the field. As a result, isCruiseModel reflects whichever
 * of those two ran last. showCruiseDiaLog asks the user to switch to the full mode and, after a
 * successful logout, resets the mode to NO_LOGIN and restarts at the launch screen.
 */
package com.renberia.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.commondialog.dialog.base.BaseNormalDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.SPUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.AgreementConfig;
import com.renberia.app.module.LaunchActivity;

public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    //记录当前登录的模式，默认为未登录模式
    private APPModel appModel = APPModel.NO_LOGIN;

    public enum APPModel {
        NO_LOGIN, CRUISE, LOGIN
    }

    //获取当前登录的模式
    public APPModel getNowModel() {
        // A missing key falls back to NO_LOGIN through the default. A stored value that is none of
        // the three enum names leaves the field unchanged, so the previous in-memory mode is
        // returned.
        switch (SPUtils.getInstance().getString("APPLOGINMODEL", APPModel.NO_LOGIN.name())) {
            case "NO_LOGIN":
                appModel = APPModel.NO_LOGIN;
                break;
            case "CRUISE":
                appModel = APPModel.CRUISE;
                break;
            case "LOGIN":
                appModel = APPModel.LOGIN;
                break;
        }
        return appModel;
    }

    public Boolean isCruiseModel() {
        LogUtils.d("获取当前模式", appModel);
        return appModel==APPModel.CRUISE;
    }

    //设置当前登录的模式
    public void setNowModel(APPModel appModel) {
        // The field is set first so isCruiseModel sees the new mode immediately, without a storage
        // read.
        this.appModel = appModel;
        SPUtils.getInstance().put("APPLOGINMODEL", appModel.name());
    }

    //设置当前协议版本号
    public void setAgreementVersion(AgreementConfig agreementConfig) {
        // Writes the privacy, third-party and user versions from one config under three separate
        // keys.
        SPUtils.getInstance().put("privacyAgreementVersion", agreementConfig.getPrivacy().getVersion());
        SPUtils.getInstance().put("third_partyAgreementVersion", agreementConfig.getThird_party().getVersion());
        SPUtils.getInstance().put("userAgreementVersion", agreementConfig.getUser().getVersion());
    }

    public void showCruiseDiaLog(Context context) {
        // The dialog is 80 percent of the screen width, so a 1080-pixel screen gives an 864-pixel
        // dialog, and its height wraps the content.
        new BaseNormalDialog(context) {
            {
                //设置自定义布局
                setCustomView(R.layout.layout_cruise_dialog);
                //设置对话框样式
                setStyle(R.style.TranslucentDialog);
                //设置居中显示
                setGravity(Gravity.CENTER);
                //设置宽度
                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                //设置高度
                setHeightWrap();
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

            }
        }.setPositiveText("立即切换")
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        // The mode is reset and the task restarted only after logout succeeds. On
                        // failure the dialog is already dismissed and only a toast with the error
                        // text appears.
                        QiWuService.getInstance().logout(new APICallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                AppManager.getInstance().setNowModel(APPModel.NO_LOGIN);
                                Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops the existing activity
                                // stack, so back does not return to the screens used before the
                                // switch.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityUtils.startActivity(intent);
                                UpdateManager.updateAction("Enter_Startup_Page");
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                ToastUtils.show(error.getInfo());
                            }
                        });
                    }
                }).setNegativeText("暂不切换")
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setTitle("当前处于浏览模式，切换成完整模式后才可以使用本功能。")
                .show();
    }
}
