package com.dravavio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Each pay way goes to its own channel; Alipay, a stand-in here, ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayManagerTest {

    @Test
    public void channelIsChosenByPayWayAndAlipayEndsUnpaid() {
        PayManager payManager = PayManager.getInstance();
        assertTrue(payManager.getPay(PayManager.PayWay.WX) instanceof WXPay);

        final List<String> results = new ArrayList<>();
        payManager.startPay(RuntimeEnvironment.getApplication(), PayManager.PayWay.ALI, "order", new IPay.OnPayListener() {
            @Override
            public void onPaySuccess() {
                results.add("paid");
            }

            @Override
            public void onPayError(String msg, String code) {
                results.add(code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(AliPay.CODE_CANCEL, results.get(0));
    }
}
