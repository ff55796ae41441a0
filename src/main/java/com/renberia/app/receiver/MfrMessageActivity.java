/*
 * Notification-click entry point for manufacturer push channels. onCreate and onNewIntent hand
 * each incoming intent to one UmengNotifyClick handler. Its onMessage override logs the raw
 * payload, starts LaunchActivity and finishes, so this screen only passes the user through.
 */
package com.renberia.app.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dravavio.tool.utils.ActivityUtils;
import com.renberia.app.R;
import com.renberia.app.module.LaunchActivity;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

/**
 * 厂商侧推辅助类
 */
public class MfrMessageActivity extends UmengNotifyClickActivity {

    public final static String KEY_BODY = "Body";
    public final static String KEY_EXTRAS = "Extras";
    public final static String ACTION_CHANNEL_VIVO = "com.dravavio.push.UmVivoPushBehavior";
    public final static String ACTION_CHANNEL_OPPO = "com.dravavio.push.UmOppoPushBehavior";
    public final static String ACTION_CHANNEL_XIAOMI = "com.dravavio.push.UmXiaomiPushBehavior";
    public final static String ACTION_CHANNEL_HUAWEI = "com.dravavio.push.UmHuaweiPushBehavior";
    public final static String ACTION_CHANNEL_HONOR = "com.dravavio.push.UmHonorPushBehavior";
    public final static String ACTION_CHANNEL_MEIZU = "com.dravavio.push.UmMeizuPushBehavior";

    private static final String TAG = "MfrMessageActivity";

    /**
     * A single handler instance serves both the first intent from onCreate and later ones from
     * onNewIntent.
     */
    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage msg) {
            // The payload is only logged. LaunchActivity opens regardless of the message content.
            String body = msg.getRaw().toString();
            Log.d(TAG, "body: " + body);
            ActivityUtils.startActivity(LaunchActivity.class);
            // Finishing keeps this pass-through screen off the back stack, so pressing back does
            // not return to it.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.mfr_message_layout);
        // The launching intent goes to the handler, and the message extracted from it arrives in
        // the onMessage override above.
        mNotificationClick.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);
    }
}
