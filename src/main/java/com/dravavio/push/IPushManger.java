/*
 * Contract for a push manager that starts and stops pushing, reports the token, and handles push
 * data carried in an Intent.
 */
package com.dravavio.push;

import android.content.Intent;

/**
 * 推送经理
 **/

public interface IPushManger {

    interface OnPushListener{
        void onPush(PushActionBean pushActionBean);
    }

    /**开启推送*/
    void startPush(OnPushListener listener);

    /**停止推送*/
    void stopPush();

    /**获取token*/
    String getToken();

    /**处理推送数据*/
    void disPushData(Intent intent);
}
