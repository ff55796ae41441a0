/*
 * Shows a full-width, centered dialog that touches outside it cannot dismiss, reporting how many
 * unlocks the user still holds. When the dialog is created it asks FateSettingManager for the chat
 * config. The callback then reads the current count from the same manager and writes that number
 * into both text lines. The close icon and the enter button only finish the dialog. btn_close1
 * uses closePanel, which passes true to the caller's consumer before finishing.
 */
package com.renberia.app.module.story.chat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.api.model.UnLockScore;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.manager.FateSettingManager;

public class DetainmentFateDialog extends BaseDialogFragment {

    TextView btn_close1;
    TextView btn_enter;
    ImageView close_btn;
    ImageView exp_icon;
    TextView detainment_text_1;
    TextView detainment_text_2;

    /**
     * Set by the caller and used only by closePanel, which always passes true; when it is null,
     * closing happens without notice.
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
        // Stretches the window across the app screen width while its height wraps the layout
        // content.
        params.width = ScreenUtils.getAppScreenWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // With outside touches ignored, the buttons are the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detainment_fate;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        FateSettingManager.getInstance().queryChatNowConfig(new FateSettingManager.FataChatNumListener() {
            @Override
            public void chatNumExp(UnLockScore score, int num) {
                // The number comes from getCurrentFateNum rather than from the callback's score
                // and num, so both lines show the same value.
                int currentFateNum = FateSettingManager.getInstance().getCurrentFateNum();
                detainment_text_1.setText(String.format("你还有%d", currentFateNum));
                // Example: with a count of 2 the lines read 你还有2 and 可以解锁2位男友, with the second
                // line breaking before 不再看一眼吗.
                detainment_text_2.setText(String.format("可以解锁%d位男友，\n不再看一眼吗？", currentFateNum));
            }
        });

        // The close icon finishes directly and skips the consumer, unlike btn_close1 below.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * The consumer runs before finish, so the caller is told while the dialog is still attached.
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
