package com.dravavio.push;

import android.content.Context;

import java.util.Map;

/**
 * One vendor push channel. Implementations are created by reflection and need a public no-arg
 * constructor.
 */
public interface IPushBehavior {

    /**
     * The rule (common push service set-up) this channel needs; each rule is set up once.
     */
    Class<? extends IBehaviorRule> getIBehaviorRuleClass();

    void init(Context context, OnPushListener onPushListener);

    interface OnPushListener {
        void onPush(String body, Map<String, String> extras);
    }
}
