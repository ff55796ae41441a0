/*
 * Routes a payment to the channel registered for the chosen PayWay. The single instance fills its
 * EnumMap with one IPay per constant when the class loads.
 */
package com.dravavio.pay;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands a payment to the IPay of the chosen channel.
 */
public class PayManager {

    private static final PayManager instance = new PayManager();

    private final Map<PayWay, IPay> payMap = new EnumMap<>(PayWay.class);

    public static PayManager getInstance() {
        return instance;
    }

    private PayManager() {
        payMap.put(PayWay.WX, new WXPay());
        payMap.put(PayWay.ALI, new AliPay());
    }

    public void startPay(Context context, PayWay payWay, String payInfo, IPay.OnPayListener onPayListener) {
        // A payWay with no registered channel, null included, gets null from the map, so this call
        // throws a NullPointerException.
        getPay(payWay).startPay(context, payInfo, onPayListener);
    }

    IPay getPay(PayWay payWay) {
        return payMap.get(payWay);
    }

    public enum PayWay {
        WX,
        ALI
    }
}
