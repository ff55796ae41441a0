/*
 * Shows a centered, full-width dialog that touches outside it cannot dismiss, with text coming
 * only from its layout. Both buttons call closePanel, so either one passes true to the caller's
 * consumer and then finishes the dialog.
 */
package com.renberia.app.module.story.chat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;

public class TalkDialog extends BaseDialogFragment {

    TextView close_btn;
    TextView enter_btn;

    /**
     * Set by the caller and read only in closePanel; when it is null, closing skips the
     * notification.
     */
    public Consumer<Boolean> consumer;

    @Override
    public void onInitParam(@Nullable Bundle arguments) {
        super.onInitParam(arguments);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        params.width = ScreenUtils.getAppScreenWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Ignoring outside touches leaves the two buttons as the only way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_talk_power;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });

        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });


    }

    /**
     * Runs the consumer before finish, so the caller learns of the close while the dialog still
     * exists.
     */
    public void closePanel() {
        if (consumer != null)
            consumer.accept(true);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
