// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common, not served here): events are
// logged instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(map == null ? eventId : eventId + " " + map);
    }

    private static void record(String event) {
        Log.i(TAG, "event " + event);
    }
}
