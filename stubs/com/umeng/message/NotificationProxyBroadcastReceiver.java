// Stand-in for Umeng push's notification tap receiver (com.umeng.umsdk:push, not served here): the
// content intent of a posted notification reaches it with the message JSON as the string extra
// "body", and it hands the message to the click handler set on PushAgent.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("body")));
            PushAgent.getInstance(context).getNotificationClickHandler().handleMessage(context, msg);
        } catch (JSONException e) {
            Log.e("NotificationProxy", "bad message body", e);
        }
    }
}
