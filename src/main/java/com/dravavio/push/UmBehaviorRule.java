/*
 * Sets up the Umeng push SDK shared by all vendor channels. It reads the app key and message
 * secret and calls PushAgent.setup. It then registers the device and installs a message handler
 * and a notification click handler. setup runs before every PushAgent.getInstance(context) call.
 */
package com.dravavio.push;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

public class UmBehaviorRule implements IBehaviorRule {

    @Override
    public void init(Context context, String suportUrl) {

        UMConfigure.setLogEnabled(true);

        // Both values come from Utils.getMetaDataInApp under the keys UMENG_APPKEY and
        // UMENG_MESSAGE_SECRET.
        String umengAppKey = Utils.getMetaDataInApp(context, "UMENG_APPKEY");
        String umengAppSecret = Utils.getMetaDataInApp(context,"UMENG_MESSAGE_SECRET");

        PushAgent.setup(context, umengAppKey, umengAppSecret);

        // Uses a fixed package name rather than the context's own package name.
        PushAgent.getInstance(context).setResourcePackageName("com.renberia.app");

        // 注册推送服务
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("TAG", "注册成功 deviceToken = " + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String info) {
                //注册失败会返回错误码
                Log.e("TAG", "注册失败 errCode=" + errCode + "  信息 = " + info);
            }
        });

        // Notification building and notification messages go to the SDK defaults; custom messages
        // are dropped, since dealWithCustomMessage does nothing.
        UmengMessageHandler umengMessageHandler = new UmengMessageHandler(){
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                return super.getNotification(context, uMessage);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
            }
        };

        PushAgent.getInstance(context).setMessageHandler(umengMessageHandler);

        // Each overridden click action only calls the SDK default.
        UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
            }
        };

        PushAgent.getInstance(context).setNotificationClickHandler(umengNotificationClickHandler);
    }
}
