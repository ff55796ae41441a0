// Stand-in for Umeng push's message handler (com.umeng.umsdk:push, not served here): a notification
// message handed to it is built with getNotification and posted with a content intent that takes a
// tap to NotificationProxyBroadcastReceiver; custom messages are left to subclasses.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = (int) System.currentTimeMillis();
        Notification notification = getNotification(context, msg);
        Intent tap = new Intent(context, NotificationProxyBroadcastReceiver.class).putExtra("body", msg.getRaw().toString());
        notification.contentIntent = PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, notification);
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context)
                .setSmallIcon(getSmallIconId(context, msg))
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .build();
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
