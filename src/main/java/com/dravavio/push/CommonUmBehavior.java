/*
 * Base class for vendor push channels. init registers a broadcast receiver for the subclass's
 * action, then runs the subclass's vendor registration. The receiver turns each broadcast's Body
 * and Extras extras into an onPush call. Every subclass reports UmBehaviorRule as its rule class.
 */
package com.dravavio.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;

public abstract class CommonUmBehavior implements IPushBehavior {

    @Override
    public Class<? extends IBehaviorRule> getIBehaviorRuleClass() {
        return UmBehaviorRule.class;
    }

    @Override
    public void init(Context context, final OnPushListener onPushListener) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getAction());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras is cast unchecked to a String map; both keys come from
                // MfrMessageActivity.
                Bundle bundle = intent.getExtras();
                onPushListener.onPush(bundle.getString(MfrMessageActivity.KEY_BODY),
                        (Map<String, String>) bundle.getSerializable(MfrMessageActivity.KEY_EXTRAS));
            }
        };
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        // Runs only after the receiver is registered.
        register(context);
    }

    protected abstract String getAction();

    protected abstract void register(Context context);
}
