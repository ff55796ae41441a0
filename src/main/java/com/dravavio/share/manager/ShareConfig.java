package com.dravavio.share.manager;

import android.app.Application;

import com.dravavio.tool.utils.MetaDataUtils;
import com.umeng.socialize.PlatformConfig;

/**
 * Sets up the share platforms SharePanel offers (WeChat and its moments, QQ and Qzone) from the
 * application's meta-data.
 */
public class ShareConfig {

    public static void init(Application application) {
        PlatformConfig.setWeixin(MetaDataUtils.getMetaDataInApp("wxAppId"), MetaDataUtils.getMetaDataInApp("wxAppSecret"));
        PlatformConfig.setQQZone(MetaDataUtils.getMetaDataInApp("qqAppId"), MetaDataUtils.getMetaDataInApp("qqAppKey"));
    }
}
