/*
 * Feeds a list of dialogue items to a listener one at a time. After a text item it waits for a
 * time that grows with the text length; after other types it moves on at once. looping schedules
 * each next step on a Handler and keeps it in curRunning, which next() and nextAll() run early.
 * Once jumpAll is set, the pending step flushes every remaining item and ends the sequence.
 */
package com.renberia.app.utils;

import android.os.Handler;

import com.dravavio.chatapi.Dialogue;
import com.dravavio.tool.utils.LogUtils;
import com.renberia.app.manager.config.AppConfigManager;

import java.util.List;

/**
 * 对话处理 展示
 */
public class DialogueShowHelper {

    private final static String TAG = "DialogueShowHelper";
    private final Handler handler;
    private Runnable curRunning;
    private boolean jumpAll; // 跳过剩余所有

    public DialogueShowHelper() {
        // The no-argument Handler binds to the constructing thread's Looper, so callbacks run on
        // that thread and the thread needs a Looper.
        handler = new Handler();
    }


    public interface OnShowListener {

        void onShowIndex(List<Dialogue> dialogueList, int index);

        void onShowEnd(List<Dialogue> dialogueList);
    }

    public void startShow(List<Dialogue> dialogueList, OnShowListener dialogShowListener) {
        jumpAll = false;
        // Cancels a step still pending from an earlier list so two sequences never interleave.
        if (curRunning != null) {
            handler.removeCallbacks(curRunning);
            curRunning = null;
        }
        looping(handler, dialogueList, 0, 0, dialogShowListener);
    }

    private void looping(Handler handler, final List<Dialogue> dialogueList, final int index, int delayMs, final OnShowListener listener) {
        if (index >= dialogueList.size()) {
            listener.onShowEnd(dialogueList);
            return;
        }
        final Dialogue dialogue = dialogueList.get(index);
        LogUtils.i(TAG, "dialogue:" + dialogue.getType() + "  " + dialogue.getText());
        curRunning = new Runnable() {
            @Override
            public void run() {
                curRunning = null;
                if (jumpAll) {
                    // 若跳过所有。则展示剩余对话。并返回展示结束信息
                    for (int i = index; i < dialogueList.size(); i++) {
                        listener.onShowIndex(dialogueList, i);
                    }
                    listener.onShowEnd(dialogueList);
                    return;
                }
                listener.onShowIndex(dialogueList, index);
                // 只对文本处理
                if (Dialogue.TEXT.equals(dialogue.getType())) {
                    looping(handler, dialogueList, index + 1, getTextShowTime(dialogue.getText()), listener);
                } else {
                    looping(handler, dialogueList, index + 1, 0, listener);
                }
            }
        };
        // The first item shows synchronously inside startShow. Later items wait for the delay
        // computed from the item before them.
        if (index == 0) {
            // 立即执行
            curRunning.run();
        } else {
            handler.postDelayed(curRunning, delayMs);
        }
    }

    /**
     * 立即展示当前等待中的对话
     */
    public void next() {
        LogUtils.i(TAG, "next");
        if (curRunning != null) {
            handler.removeCallbacks(curRunning);
            curRunning.run();
        }
    }

    public boolean isJumpAll() {
        return jumpAll;
    }

    /**
     * With nothing pending, for example after the list has ended, jumpAll stays false.
     */
    public void nextAll() {
        LogUtils.i(TAG, "nextAll");
        if (curRunning != null) {
            jumpAll = true;
            handler.removeCallbacks(curRunning);
            curRunning.run();
        }
    }

    private int getTextShowTime(String text) {
        long textModelPlayTimeRate = AppConfigManager.getInstance().chatTextModelPlayTimeRate(text.length());
        LogUtils.i(TAG, "getTextShowTime  文字长度:" + text.length() + "  textModelPlayTimeRate:" + textModelPlayTimeRate);
        // Display time in ms is the text length times the configured rate. For example, 20
        // characters at rate 150 gives 3000; empty text gives 0.
        return (int) (text.length() * textModelPlayTimeRate);
    }

}
