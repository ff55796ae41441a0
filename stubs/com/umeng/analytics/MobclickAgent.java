// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common, not served here): events are
// logged and kept in memory instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(map == null ? eventId : eventId + " " + map);
    }

    /** Events recorded so far, as "id" or "id {key=value, ...}", oldest first. */
    public static List<String> getEvents() {
        return new ArrayList<>(sEvents);
    }

    private static void record(String event) {
        sEvents.add(event);
        Log.i(TAG, "event " + event);
    }
}
