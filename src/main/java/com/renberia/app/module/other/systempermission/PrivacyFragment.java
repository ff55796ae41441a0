/*
 * Shows whether the storage, microphone, camera, notification and app-list permissions are
 * granted, and lets the user either open this app's system details page or withdraw consent to the
 * privacy policy. Row labels are computed on creation and again on every resume. Withdrawing first
 * fetches the dialog text from remote config under "accountCancel/authorization_revocation" and
 * then shows a confirmation dialog that cannot be cancelled. On confirm, the user is logged out,
 * the app model is switched to NO_LOGIN, and LaunchActivity is restarted in a cleared task.
 */
package com.renberia.app.module.other.systempermission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import androidx.core.util.Consumer;

import com.dravavio.appconfigapi.AppConfigAPI;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.commondialog.dialog.base.BaseNormalDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SpanUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.LaunchActivity;

public class PrivacyFragment extends BaseFragment {

    /**
     * These rows are bound by id through AutoFindViewId. The five permission rows share one
     * listener that opens the system settings page.
     */
    @AutoFindViewId(id = R.id.permission_save)
    SettingView permission_save;
    @AutoFindViewId(id = R.id.permission_mic)
    SettingView permission_mic;
    @AutoFindViewId(id = R.id.permission_camera)
    SettingView permission_camera;
    @AutoFindViewId(id = R.id.permission_notification)
    SettingView permission_notification;
    @AutoFindViewId(id = R.id.permission_app_list)
    SettingView permission_app_list;

    /**
     * Clicking this row starts the consent-withdrawal flow instead of opening settings.
     */
    @AutoFindViewId(id = R.id.privacy_cancel)
    SettingView privacy_cancel;

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // The app name is inserted into the text of the withdrawal row.
        privacy_cancel.setContent(" 撤回对" + AppUtils.getAppName() + "隐私政策的同意");
        // Labels are set here and refreshed in onResume, so a change made in system settings is
        // shown when the user returns.
        selectPermissionContent();

        // One listener serves all six rows and branches on the id of the clicked view.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any row except privacy_cancel opens the system details page. privacy_cancel
                // first fetches the withdrawal text from config.
                if (v.getId() != R.id.privacy_cancel)
                    toSelfSetting(getContext());
                else
                    QiWuService.getInstance().getRequestAPI(AppConfigAPI.class).takeStringValue("accountCancel/authorization_revocation", new Consumer<String>() {
                        @Override
                        public void accept(String s) {

                            // Posting to the root view runs showDiaLog on the UI thread, where the
                            // dialog must be built, whatever thread delivers the config value.
                            getRootView().post(new Runnable() {
                                @Override
                                public void run() {

                                    showDiaLog(s);
                                }
                            });
                        }
                    });
            }
        };

        privacy_cancel.setOnClickListener(clickListener);
        permission_save.setOnClickListener(clickListener);
        permission_mic.setOnClickListener(clickListener);
        permission_camera.setOnClickListener(clickListener);
        permission_notification.setOnClickListener(clickListener);
        permission_app_list.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        selectPermissionContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_privacy_permission;
    }

    /**
     * Builds the withdrawal confirmation dialog with text as its body. Back presses and outside
     * taps cannot close it, so the user must choose confirm or cancel.
     */
    private void showDiaLog(String text) {

        new BaseNormalDialog(getContext()) {
            {
                setCustomView(R.layout.layout_back_agreement);
                setStyle(R.style.TranslucentDialog);
                setGravity(Gravity.CENTER);
                // The width is 80 % of the screen width; for example, a 1080 px screen gives a
                // width of 864 px. The height wraps its content.
                setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f));
                setHeightWrap();
                setCancelable(false);
                setCanceledOnTouchOutside(false);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // LinkMovementMethod makes clickable spans in the body respond to taps. The cancel
                // text is underlined.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                negativeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }
                .setPositiveText("确定")
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {

                        // The dialog is closed before logout starts. On a logout error, only a
                        // toast is shown and the user stays on this page.
                        dialog.dismiss();
                        QiWuService.getInstance().logout(new APICallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {

                                // The app model switches to NO_LOGIN as soon as logout succeeds,
                                // before the restart is posted.
                                AppManager.getInstance().setNowModel(AppManager.APPModel.NO_LOGIN);

                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // NEW_TASK with CLEAR_TASK removes every activity in the
                                        // task, so LaunchActivity is left alone and back cannot
                                        // return here. The top activity serves as the context.
                                        Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        ActivityUtils.startActivity(intent);
                                        // Reports the action name Enter_Startup_Page after the
                                        // launch has started.
                                        UpdateManager.updateAction("Enter_Startup_Page");
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {

                                // On failure, the error's info text is shown as a toast, and the
                                // model and activities are left as they were.
                                ToastUtils.show(errorInfo.getInfo());
                            }
                        });
                    }
                })
                .setNegativeText("取消")
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {

                        dialog.dismiss();
                    }
                })
                .setTitle("撤回同意")
                .setContent(new SpanUtils()
                        .append(text)
                        .create())
                .show();
    }

    /**
     * Walks the permission names and sets the row for each name that has a case. The notification
     * and app-list rows are then checked by their own names.
     */
    private void selectPermissionContent() {
        final String[] permissions = {"LOCATION", "STORAGE", "MICROPHONE", "CAMERA"};
        for (String permission : permissions) {

            switch (permission) {
                case "STORAGE":
                    setPermissionContent(permission_save, permission);
                    break;
                case "MICROPHONE":
                    setPermissionContent(permission_mic, permission);
                    break;
                case "CAMERA":
                    setPermissionContent(permission_camera, permission);
                    break;
            }
        }

        setPermissionContent(permission_notification, "POST_NOTIFICATIONS");
        setPermissionContent(permission_app_list, "QUERY_ALL_PACKAGES");
    }

    /**
     * Shows the "has open" string when PermissionUtils.isGranted reports the permission as
     * granted, and the "to setting" string otherwise. A granted row still opens settings when
     * clicked.
     */
    private void setPermissionContent(SettingView settingView, String permission) {
        if (PermissionUtils.isGranted(permission)) {
            settingView.setContent(ResourceUtils.getString(R.string.qiwu_has_open));
        } else {
            settingView.setContent(ResourceUtils.getString(R.string.qiwu_to_setting));
        }
    }

    /**
     * Opens the system page with this app's details. FLAG_ACTIVITY_NEW_TASK lets startActivity
     * work even when the context is not an activity.
     */
    private void toSelfSetting(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9, the APPLICATION_DETAILS_SETTINGS action with a package: URI selects this
        // app. Older releases use an explicit settings component and pass the package name as an
        // extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }
}
