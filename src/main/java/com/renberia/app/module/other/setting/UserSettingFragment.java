/*
 * Builds the settings list and routes each row's click to the hosting activity through
 * getParentBehavior(SettingListener.class). Rows are bound to layout ids and all share this
 * fragment as their click handler. The account and security row is hidden unless the current user
 * has a phone number. Logout runs through three steps: a confirm dialog, a loading dialog, then
 * QiWuService.logout. On success the app model is set to NO_LOGIN and the host is told; on error a
 * toast is shown.
 */
package com.renberia.app.module.other.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.AppManager;

public class UserSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each row field is tagged with its layout id through AutoFindViewId. All rows are
     * dereferenced without checks in onSupportCreate, so they must be bound before it runs.
     */
    @AutoFindViewId(id = R.id.comments_and_feedback)
    SettingView comments_and_feedback;

    @AutoFindViewId(id = R.id.accounts_and_security)
    SettingView accounts_and_security;

    @AutoFindViewId(id = R.id.system_permission_setting)
    SettingView system_permission_setting;

    @AutoFindViewId(id = R.id.about_app)
    SettingView about_app;

    @AutoFindViewId(id = R.id.user_agreement)
    SettingView user_agreement;
    @AutoFindViewId(id = R.id.Privacy_agreement)
    SettingView Privacy_agreement;
    @AutoFindViewId(id = R.id.log_out)
    SettingView log_out;

    @AutoFindViewId(id = R.id.gongxiangqingdan)
    SettingView gongxiangqingdan;

    @AutoFindViewId(id = R.id.user_info)
    SettingView user_info;

    //个人信息保护简明政策
    @AutoFindViewId(id = R.id.Privacy_summary_agreement)
    SettingView Privacy_summary_agreement;
    @Override
    public int getLayoutId() {
        // The layout must contain every id named in the AutoFindViewId tags above.
        return R.layout.layout_user_setting;
    }

    @Override
    public void onSupportCreate(Bundle bundle) {
        super.onSupportCreate(bundle);
        accounts_and_security.setOnClickListener(this);

        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        // A missing user or an empty phone hides the row. For example, a user whose phone is ""
        // gets GONE, and a user with a phone gets VISIBLE. Both branches set visibility
        // explicitly, so the row reflects the user at creation time.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserPhone())) {
            accounts_and_security.setVisibility(View.GONE);
        } else {
            accounts_and_security.setVisibility(View.VISIBLE);
        }
        // Every remaining row shares this fragment as its listener, and onClick tells them apart
        // by view id.
        system_permission_setting.setOnClickListener(this);
        comments_and_feedback.setOnClickListener(this);
        about_app.setOnClickListener(this);
        user_agreement.setOnClickListener(this);
        Privacy_agreement.setOnClickListener(this);
        log_out.setOnClickListener(this);
        gongxiangqingdan.setOnClickListener(this);
        user_info.setOnClickListener(this);
        Privacy_summary_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id without a case falls to default and does nothing.
        switch (v.getId()) {
            case R.id.log_out:
                showLogoutDialog();
                break;
            case R.id.accounts_and_security:
                // This case and the other unguarded ones use the getParentBehavior result
                // directly, so they rely on the host implementing SettingListener. The agreement
                // cases below check for null first.
                getParentBehavior(SettingListener.class).onStartUserInfo();
                break;
            case R.id.system_permission_setting:
                getParentBehavior(SettingListener.class).onSystemPermission();
                break;
            case R.id.comments_and_feedback:
                getParentBehavior(SettingListener.class).onFeedCallBack();
                break;
            case R.id.about_app:
                getParentBehavior(SettingListener.class).onStartAppDetail();
                break;
            case R.id.user_agreement:
                if(getParentBehavior(SettingListener.class)!=null){
                    getParentBehavior(SettingListener.class).onStartUserAgreement();
                }
                break;
            case R.id.Privacy_agreement:
                if(getParentBehavior(SettingListener.class)!=null){
                    getParentBehavior(SettingListener.class).onStartPrivacyAgreement();
                }
                break;
            case R.id.Privacy_summary_agreement:
                if(getParentBehavior(SettingListener.class)!=null){
                    getParentBehavior(SettingListener.class).onStartPrivacy_SummaryAgreement();
                }
                break;

            case  R.id.gongxiangqingdan:
                getParentBehavior(SettingListener.class).onGongxiangQingdan();
                break;

            case  R.id.user_info:
                getParentBehavior(SettingListener.class).onUserIfo();
                break;

            default:
                break;
        }
    }


    private void showLogoutDialog() {

        // The dialog cannot be cancelled, so only its two buttons close it. Width is 80% of the
        // screen, for example 1080 px gives 864 px, and height wraps the content.
        NormalDialog normalDialog = new NormalDialog(getContext())
                .setCustomView(R.layout.layout_normaldialog)
                .setStyle(R.style.TranslucentDialog)
                .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f)).setHeightWrap()
                .setCancelable(false)
                .setNegativeText(ResourceUtils.getString(R.string.qiwu_cancel))
                .setNegativeListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // Cancel only closes the dialog, and no logout request is sent.
                        dialog.dismiss();
                    }
                })
                .setPositiveText(ResourceUtils.getString(R.string.qiwu_confirm))
                .setPositiveListener(new BaseDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // The loading dialog opens over the confirm dialog, which stays shown
                        // until the logout call reports back.
                        LoadingDialog loadingDialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
                        loadingDialog.show();
                        QiWuService.getInstance().logout(new APICallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                // The model switches to NO_LOGIN inside the callback. Posting to
                                // the root view runs the dismissals and navigation on the UI
                                // thread, whichever thread delivers this result.
                                AppManager.getInstance().setNowModel(AppManager.APPModel.NO_LOGIN);
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        loadingDialog.dismiss();
                                        // If the host does not implement SettingListener, both
                                        // dialogs still close but no navigation happens.
                                        if (getParentBehavior(SettingListener.class) != null) {
                                            getParentBehavior(SettingListener.class).onLogout();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // The toast is shown directly in the callback, and AppManager's
                                // model is left unchanged on error.
                                ToastUtils.show(errorInfo.getInfo());
                                getRootView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both dialogs close and the user stays on the settings
                                        // screen.
                                        dialog.dismiss();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                })
                .setContent(ResourceUtils.getString(R.string.qiwu_log_out) + "?");
        normalDialog.show();
    }


    /**
     * Implemented by the hosting activity, with one method per row. onLogout is called only after
     * QiWuService.logout reports success.
     */
    public interface SettingListener {
        void onLogout();

        void onStartUserInfo();


        void onSystemPermission();

        void onFeedCallBack();

        void onStartAppDetail();

        void onStartUserAgreement();

        void onStartPrivacyAgreement();

        void onStartPrivacy_SummaryAgreement();

        //收集清分
        void onUserIfo();

        //共享清单
        void onGongxiangQingdan();
    }
}
