/*
 * Builds a JSON description of the device from android.os.Build fields and utilcode's Android ID.
 */
package com.dravavio.tool.utils;

import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * 设备描述: 厂商, 品牌, 型号, 系统版本与 AndroidID.
     */
    public static JSONObject getAndroidInfo() {
        JSONObject info = new JSONObject();
        // On a JSONException the keys put so far stay, and the partial object is still returned
        // rather than null.
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("release", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("android_id", DeviceUtils.getAndroidID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
