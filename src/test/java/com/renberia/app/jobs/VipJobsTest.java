/*
 * Runs the VIP purchase jobs against a local server under Robolectric. Each test logs in a guest
 * or a phone user, starts the app with an avatar already chosen, follows the launch into
 * MainActivity and opens the VIP page from the 我的 tab. A guest is held back by the agreement tick
 * and by phone binding. A phone user's payments create orders on the server, and only an order
 * marked paid through PaidOrders turns the page into a member's remaining days. The banner is
 * checked by the browser intent it starts.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.user.vip.UserVipCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.PaidOrders;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        StandInScreens.guestLogin();
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's start for a returning guest, up to MainActivity (its 我的 tab is the one shown). */
    private static MainActivity startAtMy() throws Exception {
        // The avatar a guest chose at first login (the avatar job), as the chooser stores it.
        VirtualImageAction.getInstance().init();
        // Stored before AppRun.launch, so the launch already finds an avatar chosen.
        VirtualImageDaoEntity body = VirtualImageAction.getInstance().queryCurrentData();
        body.setBodyId("girl_0001");
        VirtualImageAction.getInstance().updateEntity(body);
        // The slot holds the latest activity; a null from follow leaves the last one in place, and
        // polling goes on until it is a MainActivity.
        Activity[] next = {AppRun.launch()};
        StandInScreens.waitFor(() -> {
            try {
                Activity a = AppRun.follow(next[0]);
                if (a != null) {
                    next[0] = a;
                }
                return next[0] instanceof MainActivity;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return (MainActivity) next[0];
    }

    /** Opens the VIP page from 我的 and waits for the server's cards with their prices. */
    private static Activity openVipFromMy(MainActivity main) throws Exception {
        main.findViewById(R.id.user_vip_btn).performClick();
        // The VIP page is expected right after the click, without polling.
        Activity vip = AppRun.follow(main);
        assertTrue(String.valueOf(vip), vip instanceof UserVipCenterActivity);
        // Names and prices come from the server, so all six are polled for together.
        StandInScreens.waitFor(() -> AppRun.screenTexts(vip).containsAll(Arrays.asList("周卡", "6.00", "月卡", "18.00", "年卡", "128.00")));
        return vip;
    }

    /** The texts of all toasts shown so far. */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Unlike latestToastText, this keeps every toast shown so far, so a toast still counts
            // after a later one follows it.
            texts.add(((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());
        }
        return texts;
    }

    @Test
    public void guestMustTickTheAgreementAndThenBindAPhone() throws Exception {
        Activity vip = openVipFromMy(startAtMy());
        StandInScreens.waitFor(() -> AppRun.screenTexts(vip).contains("未开通会员"));

        vip.findViewById(R.id.btPayForVip).performClick();
        // Without the agreement ticked, the tap only toasts.
        assertEquals("请阅读并勾选协议", StandInScreens.latestToastText());
        vip.findViewById(R.id.vBanner).performClick();
        assertTrue(toasts().contains("为了您的虚拟财产安全,需要手机号绑定才能领取"));

        // The device has a number: paying first binds it to the guest (one-key), who then pays.
        shadowOf(vip.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13800003333");
        vip.findViewById(R.id.agreementView).performClick();
        vip.findViewById(R.id.btPayForVip).performClick();
        StandInScreens.waitFor(() -> toasts().contains("为了您的虚拟财产安全,需要手机号登录才能购买VIP")
                && "13800003333".equals(QiWuService.getInstance().getUserInfo().getUserPhone()));
        // That tap bound the number instead of buying: no order exists yet, so another tap is
        // needed.
        assertNull(server.lastOrderId());
        Thread.sleep(300); // the page ignores a second tap within 300 ms
        vip.findViewById(R.id.btPayForVip).performClick();
        StandInScreens.waitFor(() -> server.lastOrderId() != null);
    }

    /**
     * Ticks the agreement and pays (the WeChat SDK runs in the app's transparent activity), waits
     * for the result overlay, and closes it, which closes the page.
     */
    private String payAndCloseResult(Activity vip) throws Exception {
        vip.findViewById(R.id.agreementView).performClick();
        vip.findViewById(R.id.btPayForVip).performClick();
        StandInScreens.waitFor(() -> {
            try {
                // Called on each poll to move into the activity the pay tap starts, until the
                // result overlay's negativeView is shown.
                AppRun.follow(vip);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            View result = vip.findViewById(R.id.negativeView);
            return result != null && result.isShown();
        });
        vip.findViewById(R.id.negativeView).performClick();
        StandInScreens.waitFor(vip::isFinishing);
        // Read after the page has closed, so it is the order this call just created.
        return server.lastOrderId();
    }

    @Test
    public void phoneUserPaysByWeChatOrAlipayUnpaidUntilTheOrderIsPaid() throws Exception {
        StandInScreens.phoneLogin(server, "13800001111");
        MainActivity main = startAtMy();

        // The first purchase uses whatever payment method and card the page has preselected.
        String wxOrder = payAndCloseResult(openVipFromMy(main));
        assertNotNull(wxOrder);
        Activity vip = openVipFromMy(main);
        StandInScreens.waitFor(() -> AppRun.screenTexts(vip).contains("未开通会员"));

        vip.findViewById(R.id.llAliContent).performClick();
        ((RecyclerView) vip.findViewById(R.id.rvVip)).getChildAt(1).performClick(); // 月卡
        String aliOrder = payAndCloseResult(vip);
        // A new id shows the Alipay purchase made its own order.
        assertNotEquals(wxOrder, aliOrder);
        Activity unpaid = openVipFromMy(main);
        // Orders alone give no membership; the page still shows no VIP.
        StandInScreens.waitFor(() -> AppRun.screenTexts(unpaid).contains("未开通会员"));

        // Marking only the Alipay order paid sets vipUntil to max(vipUntil, now) plus 30 days, so
        // the reopened page shows 30 days left.
        PaidOrders.markPaid(server, aliOrder);
        Activity paid = openVipFromMy(main);
        StandInScreens.waitFor(() -> AppRun.screenTexts(paid).contains("会员剩余：30天"));
    }

    @Test
    public void subscriptionBannerOpensItsUrl() throws Exception {
        StandInScreens.phoneLogin(server, "13800002222");
        Activity vip = openVipFromMy(startAtMy());
        // A device with a browser for the page the banner opens.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // With an activity registered for http VIEW intents, the banner's intent resolves on the
        // shadowed package manager.
        shadowOf(vip.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(vip.getPackageManager()).addIntentFilterForActivity(browser, web);

        vip.findViewById(R.id.vBanner).performClick();
        StandInScreens.waitFor(() -> shadowOf(vip).peekNextStartedActivity() != null);
        Intent opened = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The URL carries the logged-in phone number as its mobile parameter.
        assertEquals("http://localhost:" + server.port() + "/static/subscribe.html?mobile=13800002222", opened.getDataString());
    }
}
