/*
 * Handles the chat send button. It rejects blank input with a toast, then clears the input and the
 * voice UI's text, reports the action and hides the keyboard. Finally it queues a task on
 * BackgroundWorkThread that posts a SendTextRunnable to the main thread.
 */
package com.renberia.app.module.story.chat;

import android.text.TextUtils;
import android.view.View;

import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.module.story.chat.tool.BackgroundWorkThread;

class SendTextClickListener implements View.OnClickListener {
    final ChatActivity activity;

    SendTextClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        String onSendClick = activity.inputView.getText().toString();
        // The input is trimmed only for this check, so whitespace-only text is rejected while the
        // original untrimmed text is what gets sent.
        if (TextUtils.isEmpty(onSendClick.trim())) {
            ToastUtils.show("您还没输入内容呢");
            return;
        }
        activity.inputView.setText("");
        activity.mVoiceUI.setSendMsgText("");
        UpdateManager.updateAction("Conversation_Sent_Text_Message");

        KeyboardUtils.hideSoftInput(activity.inputView);

        // The text is captured before the input is cleared. The background queue orders the send,
        // and the actual work is posted back to the main handler.
        Runnable runnable = () -> ThreadUtils.getMainHandler().post(new SendTextRunnable(this, onSendClick)
        );
        BackgroundWorkThread.getInstance().pushNext(runnable);
    }
}
