// Stand-in for Umeng's common SDK (com.umeng.umsdk:common, not served here): the analytics service
// can't be had, so set-up calls only log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static final String TAG = "UMConfigure";
    private static boolean sLog;

    public static void setLogEnabled(boolean enabled) {
        sLog = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        if (sLog) Log.i(TAG, "preInit channel " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (sLog) Log.i(TAG, "init channel " + channel + " device type " + deviceType);
    }
}
