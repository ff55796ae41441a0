package com.dravavio.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Alipay channel. Stand-in: the Alipay SDK is not served to this build, so every payment ends
 * unpaid with the SDK's "user cancelled" result (resultStatus 6001).
 */
public class AliPay implements IPay {

    static final String CODE_CANCEL = "6001";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void startPay(Context context, String orderString, final OnPayListener onPayListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPayListener.onPayError("支付未完成", CODE_CANCEL);
            }
        });
    }
}
