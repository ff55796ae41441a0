/*
 * Runs on the main thread for one text message. It marks the send mode as text input and stops
 * with a dialog if cruise mode is on. When stamina is enabled and the user is not VIP, sending
 * goes ahead only if PhysicalPowerManager accepts the text. Otherwise it logs, records the
 * story-name event and passes the text to startNLUBusinessWithUI.
 */
package com.renberia.app.module.story.chat;

import android.util.Log;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.PhysicalPowerManager;
import com.renberia.app.manager.UpdateManager;
import com.renberia.app.manager.UserInfoManager;
import com.renberia.app.module.story.chat.state.SendModel;

import java.util.HashMap;

class SendTextRunnable implements Runnable {
    final SendTextClickListener listener;
    final String text;

    SendTextRunnable(SendTextClickListener sendTextClickListener, String s) {
        this.listener = sendTextClickListener;
        this.text = s;
    }

    @Override
    public void run() {
        // Set before any early return, so the mode reflects the last attempt even if the send is
        // blocked.
        listener.activity.currentSendModel = SendModel.文本输入;

        // Cruise mode blocks sending entirely: a dialog is shown and no event or NLU call follows.
        if (AppManager.getInstance().isCruiseModel()) {
            AppManager.getInstance().showCruiseDiaLog(listener.activity.getContext());
            return;
        }

        QiWuService.getInstance().getUserInfo().getUserPhone();

        // 体力值开关
        if (PhysicalPowerManager.getInstance().isOpen && !UserInfoManager.getInstance().isVIP()) {

            LogUtils.d("获取对话参数");

            // A false result ends the send. PhysicalPowerCallback is the route by which the
            // manager can notify the activity through PhysicalPowerOver().
            if (!PhysicalPowerManager.getInstance().isSendChat(text, new PhysicalPowerCallback(this))) {
                return;
            }
            LogUtils.d("减少减少 体力值", Log.getStackTraceString(new Throwable()));
            LogUtils.d("上传类型", "文本");
            HashMap<String, String> param = new HashMap<>();
            param.put("story_name", listener.activity.curStoryName);
            UpdateManager.updateAction("Click_Tipsinput_text", param);
            listener.activity.startNLUBusinessWithUI(text);
        } else {
            LogUtils.d("上传类型", "文本");
            HashMap<String, String> param = new HashMap<>();
            param.put("story_name", listener.activity.curStoryName);
            UpdateManager.updateAction("Click_Tipsinput_text", param);
            listener.activity.startNLUBusinessWithUI(text);
        }
    }
}
