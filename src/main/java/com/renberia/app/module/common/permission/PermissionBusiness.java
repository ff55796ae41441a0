/*
 * Asks the user for microphone or storage access through an in-app explanation dialog before the
 * system request runs, and reports the result to the caller as one Boolean through a Consumer. The
 * microphone path first checks the grant and answers true at once if it is held. Otherwise a
 * non-cancelable dialog appears: "cancel" reports false, and "enable" dismisses it and starts the
 * PermissionUtils request. For the microphone, a permanent denial opens a second dialog that
 * points to the app's settings page, and false is reported when that dialog closes. The generic
 * showTipDialog path reports false for any denial, with no settings dialog.
 */
package com.renberia.app.module.common.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import androidx.core.util.Consumer;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.IntentUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.manager.config.AppConfigManager;

import java.util.List;

public class PermissionBusiness {
    /**
     * Shorthand that passes isClick as false; isClick only appears in the log line.
     */
    public static void requestAudioRecord(Context context, Consumer<Boolean> callback) {
        requestAudioRecord(context, callback, false);
    }

    //麦克风
    public static boolean hasRecordPermission() {
        // "MICROPHONE" is a permission group name handed to PermissionUtils, the same string the
        // request below uses.
        return PermissionUtils.isGranted("MICROPHONE");
    }


    public static void requestAudioRecord(Context context, Consumer<Boolean> callback, boolean isClick) {
        // If access is already held, the callback gets true and no dialog or config call happens.
        if (PermissionUtils.isGranted("MICROPHONE")) {
            //有权限
            callback.accept(true);
            return;
        }
        LogUtils.i("AppConfigManager", "isClick:" + isClick);
        // Called with true, and only when permission is not yet held, before the explanation
        // dialog appears.
        AppConfigManager.getInstance().isCanRequestPermission(true);

        // An anonymous subclass overrides onCreate so it can left-align contentView after the base
        // class has built it.
        new NormalDialog(context) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Left gravity suits the multi-line explanation text better than centering it.
                contentView.setGravity(Gravity.LEFT);
            }
        }.setCustomView(R.layout.layout_normaldialog)
                .setStyle(R.style.TranslucentDialog)
                .setWidth((int) (ScreenUtils.getAppScreenWidth() * 0.8f))
                .setHeightWrap()
                .setCancelable(false)
                .setTitle("麦克风权限申请")
                .setContent("AI语音对话功能需要使用麦克风，是否允许\"" + AppUtils.getAppName()+"\"录制音频")
                .setPositiveText("立即开启")
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // The explanation dialog is dismissed before the system prompt is
                        // requested, so the two never show at once.
                        dialog.dismiss();
                        PermissionUtils.permission("MICROPHONE").callback(
                                new PermissionUtils.FullCallback() {
                                    @Override
                                    public void onGranted(List<String> permissionsGranted) {
                                        callback.accept(true);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                        // A non-empty forever-denied list means the system will
                                        // not prompt again. The only way forward is then the app
                                        // details screen, which this second dialog offers.
                                        if (permissionsDeniedForever.size() > 0) {
                                            //描述无权限，提示用户去设置界面手动开启权限
                                            new NormalDialog(context)
                                                    .setCustomView(R.layout.layout_normaldialog)
                                                    .setStyle(R.style.TranslucentDialog)
                                                    .setWidth((int) (ScreenUtils.getAppScreenWidth() * 0.8f))
                                                    .setHeightWrap()
                                                    .setCancelable(false)
                                                    .setTitle(ResourceUtils.getString(R.string.qiwu_permission_hint))
                                                    .setContent(ResourceUtils.getString(R.string.qiwu_denied_forever_audio_record_permission_hint))
                                                    .setPositiveText(ResourceUtils.getString(R.string.qiwu_to_setting))
                                                    .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                                                        @Override
                                                        public void onClick(BaseDialog dialog) {
                                                            // Dismissing first fires the dismiss listener below,
                                                            // which reports false. Granting the permission in
                                                            // Settings does not change that answer for this
                                                            // call.
                                                            dialog.dismiss();
                                                            //跳转到设置界面
                                                            ActivityUtils.startActivity(
                                                                    IntentUtils.getLaunchAppDetailsSettingsIntent(context.getPackageName(), true)
                                                            );
                                                        }
                                                    })
                                                    .setNegativeText(ResourceUtils.getString(R.string.qiwu_ok))
                                                    .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                                                        @Override
                                                        public void onClick(BaseDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .addOnDismissListener(new BaseDialog.OnDialogDismissListener() {
                                                        // Both buttons dismiss the dialog, so this one
                                                        // listener delivers false whichever button was
                                                        // pressed.
                                                        @Override
                                                        public void onDismiss(BaseDialog baseDialog) {
                                                            callback.accept(false);
                                                        }
                                                    })
                                                    .show();
                                        } else {
                                            // A plain denial can be asked again later, so it just
                                            // reports false without the settings dialog.
                                            callback.accept(false);
                                        }
                                    }
                                }
                        ).request();
                    }
                })
                .setNegativeText("取消")
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        // Cancelling the explanation dialog reports false without ever asking the
                        // system.
                        callback.accept(false);
                    }
                })
                .show();
    }

    /**
     * Checks the whole STORAGE group through PermissionUtils, not one single read permission.
     */
    public static boolean hasReadStoragePermission() {
        return PermissionUtils.isGranted("STORAGE");
    }

    /**
     * Passes fixed Chinese title, body and button texts plus the STORAGE group to showTipDialog.
     * There is no granted check here, so the dialog always appears.
     */
    public static void requestStoragePermission(Context context, Consumer<Boolean> callback) {
        showTipDialog(
                context, callback, "相册权限申请",
                "上传截图需要打开相册，是否允许\"" + AppUtils.getAppName() + "\"访问您设备上的照片和媒体？",
                "立即开启", "取消",
                "STORAGE"
        );
    }

    /**
     * Generic form of the explanation dialog followed by the request, for any permission group.
     * Width is 80% of the app screen width, cast down to an int: 1080 px gives 864 px.
     */
    public static void showTipDialog(Context context,
                                     Consumer<Boolean> callback, String title, String content,
                                     String positiveStr, String negativeStr, String permissionGroup) {
        new NormalDialog(context) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                contentView.setGravity(Gravity.LEFT);
            }
        }.setCustomView(R.layout.layout_normaldialog)
                .setStyle(R.style.TranslucentDialog)
                .setWidth((int) (ScreenUtils.getAppScreenWidth() * 0.8f))
                .setHeightWrap()
                .setCancelable(false)
                .setTitle(title)
                .setContent(content)
                .setPositiveText(positiveStr)
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();

                        // permissionGroup goes to PermissionUtils as given, so it must be a group
                        // name PermissionUtils recognizes, such as "STORAGE".
                        PermissionUtils.permission(permissionGroup).callback(
                                new PermissionUtils.FullCallback() {
                                    @Override
                                    public void onGranted(List<String> permissionsGranted) {
                                        callback.accept(true);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                        // Permanent and temporary denials both map to false here;
                                        // unlike the microphone path, no settings dialog is
                                        // offered.
                                        callback.accept(false);
                                    }
                                }
                        ).request();
                    }
                })
                .setNegativeText(negativeStr)
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                        callback.accept(false);
                    }
                })
                .show();
    }
}
