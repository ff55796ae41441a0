/*
 * Connects the Honor channel to the common receiver flow: getAction supplies its broadcast action,
 * and register calls HonorRegister.register.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.honor.HonorRegister;

public class UmHonorPushBehavior extends CommonUmBehavior {

    @Override
    protected void register(Context context) {
        HonorRegister.register(context);
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_HONOR;
    }
}
