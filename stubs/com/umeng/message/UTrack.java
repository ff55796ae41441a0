// Stand-in for Umeng push's click tracking (com.umeng.umsdk:push, not served here): only logs.
package com.umeng.message;

import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack sInstance = new UTrack();

    public static UTrack getInstance() {
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "message click " + msg.getRaw());
    }
}
