/*
 * Shows a centered, full-width dialog that touches outside it cannot dismiss, holding a fixed
 * two-line message with colored and enlarged parts. The message is built as a
 * SpannableStringBuilder with character-index spans before it is set on dialog_text. The close
 * icon and the enter button both call closePanel. Whichever one the user presses, the caller's
 * consumer receives true and then the dialog finishes.
 */
package com.renberia.app.module.story.chat.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.renberia.app.base.BaseDialogFragment;

/**
 * 体力游戏封停dialog
 */
public class PhysicalPowerDialog extends BaseDialogFragment {

    TextView dialog_text;
    TextView enter_btn;
    ImageView close_btn;

    /**
     * Assigned by the caller and invoked only from closePanel with true; when it is null, closing
     * happens silently.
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
        // Outside touches are ignored, so the dialog closes only through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_physical_power;
    }

    @Override
    public void onSupportCreate(@Nullable Bundle savedInstanceState) {
        super.onSupportCreate(savedInstanceState);

        // The span indices below depend on this exact text: 13 characters, with the line break at
        // index 8. If the wording changes, the indices must change too, or the spans land on the
        // wrong characters or fall outside the text and throw.
        String content = "明天凌晨满血复活\n不见不散";

        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // Colors characters 2 and 3 (凌晨) red; the end index 4 is exclusive.
        builder.setSpan(redSpan, 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#A13F06"));
        // Range 8 to 13 covers the line break and 不见不散, reaching the end of the text; the
        // INCLUSIVE flags matter only if text is inserted at the span edges later.
        builder.setSpan(yellowSpan, 8, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //字体大小
        RelativeSizeSpan fontSize = new RelativeSizeSpan((float) 1.2);
        // Enlarges the same second-line range to 1.2 times the base text size.
        builder.setSpan(fontSize, 8, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialog_text.setText(builder);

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
     * Notifies the consumer before finish, so the caller hears about the close while the dialog is
     * still attached.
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
