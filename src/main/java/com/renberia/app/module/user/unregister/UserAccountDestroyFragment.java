/*
 * Drives account deletion in two steps: the delete button opens a confirm dialog, and only its
 * positive button calls destroyAccount. destroyAccount shows a loading dialog while the service
 * deletes the account. On success the app model becomes NO_LOGIN and LaunchActivity starts in a
 * fresh task. On failure the service's message is shown and the user stays on this screen. The
 * notice view opens the log-off agreement screen, apart from this flow.
 */
package com.renberia.app.module.user.unregister;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.ProtocolManager;
import com.renberia.app.module.LaunchActivity;

/**
 * What deleting the account means, a link to the deletion notice, and the delete button. After a
 * confirmation the account is deleted on the server; the app then starts again from the launch
 * page as after a logout.
 */
public class UserAccountDestroyFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.noticeView)
    private TextView noticeView;
    @AutoFindViewId(id = R.id.destroyButton)
    private TextView destroyButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_destroy;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // The callback passed here does nothing, so whether the agreement screen started is not
        // acted on.
        noticeView.setOnClickListener(v -> ProtocolManager.getInstance().startLogOffAgreementActivity(started -> {
        }, false));
        // With setCancelable(false), back presses and outside taps do not close the dialog, so one
        // of its two buttons must be chosen. The width is 80% of the screen, for example 864 px on
        // a 1080 px wide screen.
        destroyButton.setOnClickListener(v -> new NormalDialog(getContext())
                .setCustomView(R.layout.layout_normaldialog)
                .setStyle(R.style.TranslucentDialog)
                .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f)).setHeightWrap()
                .setCancelable(false)
                .setNegativeText(ResourceUtils.getString(R.string.qiwu_cancel))
                .setNegativeListener(dialog -> dialog.dismiss())
                .setPositiveText(ResourceUtils.getString(R.string.qiwu_confirm))
                .setPositiveListener(dialog -> {
                    // The confirm dialog is closed before the request starts, so only the loading
                    // dialog is on screen during the call.
                    dialog.dismiss();
                    destroyAccount();
                })
                .setContent(ResourceUtils.getString(R.string.account_destroy_confirm))
                .show());
    }

    private void destroyAccount() {
        LoadingDialog loadingDialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
        loadingDialog.show();
        QiWuService.getInstance().destroyAccount(new APICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadingDialog.dismiss();
                // The logged-out model is set before the relaunch, so it is already in place when
                // LaunchActivity starts.
                AppManager.getInstance().setNowModel(AppManager.APPModel.NO_LOGIN);
                // The intent is built from whichever activity is on top when the callback runs,
                // not from this fragment.
                Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                // Empties the back stack, so no screen of the deleted account can be reached again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivity(intent);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                loadingDialog.dismiss();
                ToastUtils.show(errorInfo.getInfo());
            }
        });
    }
}
