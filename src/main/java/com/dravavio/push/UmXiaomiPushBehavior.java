/*
 * Connects the Xiaomi channel to the common receiver flow: register passes the values for
 * xiaomiAppId and xiaomiAppKey, plus false, to MiPushRegistar.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.xiaomi.MiPushRegistar;

public class UmXiaomiPushBehavior extends CommonUmBehavior{

    @Override
    protected void register(Context context) {
        MiPushRegistar.register(context, Utils.getMetaDataInApp(context, "xiaomiAppId"), Utils.getMetaDataInApp(context, "xiaomiAppKey"), false);
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_XIAOMI;
    }
}
