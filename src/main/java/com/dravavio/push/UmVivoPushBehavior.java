/*
 * Connects the vivo channel to the common receiver flow: register calls VivoRegister.register with
 * only the context.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.vivo.VivoRegister;

public class UmVivoPushBehavior extends CommonUmBehavior {

    @Override
    protected void register(Context context) {
        VivoRegister.register(context);
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_VIVO;
    }
}
