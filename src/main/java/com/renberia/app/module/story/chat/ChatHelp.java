/*
 * Formats a remaining-time count in seconds as zero-padded mm:ss and posts it to a TextView, but
 * only while that view is visible.
 */
package com.renberia.app.module.story.chat;

import android.view.View;
import android.widget.TextView;

class ChatHelp {
    public static void setTextViewTime(int time, TextView textView) {
        if (textView.getVisibility() == View.VISIBLE) {
            // For example, 125 gives minutes 2 and seconds 5, shown as "02:05"; from 6000 seconds
            // upward the minutes show three digits.
            int minutes = (int) (time / 60f);
            int seconds = time % 60;
            String currentMinuteStr = minutes + "";
            String currentSecondStr = seconds + "";

            if (minutes < 10) {
                currentMinuteStr = "0" + minutes;
            }
            if (seconds < 10) {
                currentSecondStr = "0" + seconds;
            }


            String finalCurrentMinuteStr = currentMinuteStr;
            String finalCurrentSecondStr = currentSecondStr;
            // Posting to the view's queue means the text is set on the UI thread, whichever thread
            // calls this.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText("沉浸模式可体验时长 " + finalCurrentMinuteStr + ":" + finalCurrentSecondStr);
                }
            });
        }
    }
}
