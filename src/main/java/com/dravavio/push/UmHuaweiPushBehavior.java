/*
 * Connects the Huawei channel to the common receiver flow: getAction supplies its broadcast
 * action, and register calls HuaWeiRegister.register.
 */
package com.dravavio.push;

import android.content.Context;

import org.android.agoo.huawei.HuaWeiRegister;

public class UmHuaweiPushBehavior extends CommonUmBehavior{

    @Override
    protected void register(Context context) {
        HuaWeiRegister.register(context);
    }

    @Override
    protected String getAction() {
        return MfrMessageActivity.ACTION_CHANNEL_HUAWEI;
    }
}
