/*
 * Shows a full-width, centered dialog that touches outside it cannot dismiss, with text built from
 * the chat configuration. When the dialog is created it asks FateSettingManager for the current
 * chat config, and the callback writes the count of remaining chats into the first text line. The
 * close icon and the enter button only finish the dialog. btn_close1 goes through closePanel,
 * which first passes true to the caller's consumer. The view fields must be bound before
 * onSupportCreate runs, because it calls methods on them directly.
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

public class DetainmentFateChatDialog extends BaseDialogFragment {

    TextView btn_close1;
    TextView btn_enter;
    ImageView close_btn;
    ImageView exp_icon;
    TextView detainment_text;
    TextView detainment_text2;

    /**
     * Assigned by the caller and read only in closePanel, which always passes true; a null
     * consumer skips the notification.
     */
    public Consumer<Boolean> consumer;

    @Override
    public void onInitParam(@Nullable Bundle arguments) {
        super.onInitParam(arguments);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog's look comes from this style; the window attributes below then override its
        // size and position.
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // Sets the width to the full app screen width while the height follows the layout content.
        params.width = ScreenUtils.getAppScreenWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touches outside are ignored, so the dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_detainment_fate_chat;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        FateSettingManager.getInstance().queryChatNowConfig(new FateSettingManager.FataChatNumListener() {
            @Override
            public void chatNumExp(UnLockScore score, int num) {
                // The count shown is score minus num; for example, a score of 10 and num of 7
                // gives 3, so the text reads 只差3次对话.
                int currentFateNum = score.getScore() - num;
                detainment_text.setText(String.format("只差%d次对话，就可以再获得", currentFateNum));
                detainment_text2.setText("不再试一下吗？");
            }
        });

        // The close icon finishes the dialog without calling the consumer, unlike btn_close1.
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
     * Calls the consumer before finish so the caller hears about the choice while the dialog still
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
