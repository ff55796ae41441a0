// Stand-in for Umeng share's PlatformConfig (com.umeng.umsdk:share-core, not served here): platform
// keys are kept; no platform's share service is reached.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> sKeys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        sKeys.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        sKeys.put("qq", appId);
    }
}
