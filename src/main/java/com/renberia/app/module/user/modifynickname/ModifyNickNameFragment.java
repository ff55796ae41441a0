/*
 * Lets the user edit their nickname. onSupportCreate fills the edit box from the service's user
 * info and wires the save button. save trims and checks the text, then shows a loading dialog
 * while the service call runs. On success it shows a toast and leaves the screen; on error it
 * shows the service's message and stays.
 */
package com.renberia.app.module.user.modifynickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.qiwuservice.UserInfo;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.AutoFindViewId;
import com.renberia.app.base.BaseFragment;

/**
 * An edit box holding the current nickname and a save button. Saving sends the trimmed name to
 * the service (which then refreshes the user info) and closes the screen; an empty name is not
 * sent.
 */
public class ModifyNickNameFragment extends BaseFragment {

    @AutoFindViewId(id = R.id.nickNameEditText)
    private EditText nickNameEditText;
    @AutoFindViewId(id = R.id.saveButton)
    private TextView saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_modify_nickname;
    }

    @Override
    public void onSupportCreate(Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);
        // When no user info is held, the box is left as the layout sets it.
        UserInfo userInfo = QiWuService.getInstance().getUserInfo();
        if (userInfo != null) {
            nickNameEditText.setText(userInfo.getNickName());
        }
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        // Trimming comes first, so a name of only spaces counts as empty and is rejected below;
        // for example "  Ann " is sent as "Ann".
        String nickName = nickNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show(ResourceUtils.getString(R.string.modify_nickname_empty));
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getContext()).setLoadingText("Loading...");
        loadingDialog.show();
        // Both callbacks dismiss the dialog, so it closes whether the request succeeds or fails.
        QiWuService.getInstance().modifyNickName(nickName, new APICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadingDialog.dismiss();
                ToastUtils.show(ResourceUtils.getString(R.string.modify_nickname_success));
                // Only reached on success, so a failed save keeps the screen open with the user's
                // text still in the box.
                back();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                loadingDialog.dismiss();
                ToastUtils.show(errorInfo.getInfo());
            }
        });
    }
}
