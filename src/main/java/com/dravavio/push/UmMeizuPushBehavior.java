/*
 * Connects the Meizu channel to the common receiver flow: register passes the values
 * Utils.getMetaDataInApp returns for meizuAppId and meizuAppKey to MeizuRegister.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.mezu.MeizuRegister;

public class UmMeizuPushBehavior extends CommonUmBehavior {

    @Override
    protected void register(Context context) {
        MeizuRegister.register(context, Utils.getMetaDataInApp(context, "meizuAppId"), Utils.getMetaDataInApp(context, "meizuAppKey"));
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_MEIZU;
    }
}
