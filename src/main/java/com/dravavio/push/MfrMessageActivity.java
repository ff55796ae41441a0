/*
 * Activity that passes the intent it was opened or reopened with to a UmengNotifyClick helper. It
 * also holds the extra keys and the per-vendor broadcast action strings that the CommonUmBehavior
 * subclasses use.
 */
package com.dravavio.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

/**
 * 友盟厂商消息通道
 **/
public class MfrMessageActivity extends Activity {

    /**
     * Keys that CommonUmBehavior's receiver reads from a broadcast: Body as a String, and Extras
     * as a serializable String map.
     */
    public static final String KEY_BODY = "Body";
    public static final String KEY_EXTRAS = "Extras";

    /**
     * Each action string is returned by one behavior's getAction and becomes the filter of that
     * behavior's receiver.
     */
    public static final String ACTION_CHANNEL_XIAOMI = "com.dravavio.push.UmXiaomiPushBehavior";//小米推送

    public static final String ACTION_CHANNEL_HUAWEI = "com.dravavio.push.UmHuaweiPushBehavior";//华为推送

    public static final String ACTION_CHANNEL_VIVO = "com.dravavio.push.UmVivoPushBehavior";//VIVO推送

    public static final String ACTION_CHANNEL_OPPO = "com.dravavio.push.UmOppoPushBehavior";//OPPO推送

    public static final String ACTION_CHANNEL_HONOR = "com.dravavio.push.UmHonorPushBehavior";//荣耀推送

    public static final String ACTION_CHANNEL_MEIZU = "com.dravavio.push.UmMeizuPushBehavior";//魅族推送

    /**
     * The helper's onMessage only logs the raw message.
     */
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage message) {
            Log.d("MfrMessageActivity","body: " + message.getRaw().toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfr_message_layout);
        // Passing getIntent covers the launch case; onNewIntent covers intents delivered to an
        // instance that already exists.
        mNotificationClick.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }
}
