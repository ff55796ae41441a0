/*
 * Payment channel contract: startPay takes an order string and reports the outcome through
 * OnPayListener.
 */
package com.dravavio.pay;

import android.content.Context;

/**
 * One payment channel.
 */
public interface IPay {

    void startPay(Context context, String orderString, OnPayListener onPayListener);

    interface OnPayListener {
        void onPaySuccess();

        void onPayError(String msg, String code);
    }
}
