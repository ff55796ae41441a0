/*
 * Connects the OPPO channel to the common receiver flow: register passes the values
 * Utils.getMetaDataInApp returns for oppoAppKey and oppoAppSecret to OppoRegister.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.oppo.OppoRegister;

public class UmOppoPushBehavior extends CommonUmBehavior {

    @Override
    protected void register(Context context) {
        OppoRegister.register(context, Utils.getMetaDataInApp(context, "oppoAppKey"), Utils.getMetaDataInApp(context, "oppoAppSecret"));
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_OPPO;
    }
}
