/*
 * Drives the app's entry flows under Robolectric: each test starts at LaunchActivity with
 * AppRun.launch and moves on with AppRun.follow, which opens the activity the previous one
 * started. A server from StandInScreens.startServer runs for each test and records the SMS codes
 * the app asks it to send. setUp makes every test look like a first install, whatever ran before
 * it. It clears the utilcodex preferences, lets MediaPlayer sources play and resets a static flag
 * on BulletinBoardUtils. The private helpers find views by their exact visible text and peek at
 * the next started intent without consuming it.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.user.login.LoginActivity;
import com.renberia.app.module.user.login.LoginEntranceActivity;
import com.renberia.app.module.user.virtual.VirtualImageChooseActivity;
import com.renberia.app.utils.BulletinBoardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.server.StandInServer;

/**
 * Entry jobs, each from LaunchActivity against the stand-in server:
 * first start with agreement and phone login, refusing the agreement, and a returning user.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    /**
     * Used both to type into the login form and to look up the code the server issued for this
     * number.
     */
    private static final String PHONE = "13800138000";
    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        // utilcodex keeps the first test's preferences: start each job from a fresh install.
        com.blankj.utilcode.util.SPUtils.getInstance().clear();
        // The device plays the app's raw sounds (Robolectric's MediaPlayer needs to be told).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // A bulletin left up by an earlier test's activity keeps the process-wide "showing" flag.
        Field bulletinShown = BulletinBoardUtils.class.getDeclaredField("isShow");
        bulletinShown.setAccessible(true);
        // Passing null as the target works because the field is static, so this resets the flag
        // for the whole process.
        bulletinShown.set(null, false);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so no server is left running into the next
        // test.
        server.stop();
    }

    @Test
    public void firstStartAgreeLoginByPhoneChooseAvatarReachesMyTab() throws Exception {
        LaunchActivity launch = AppRun.launch();
        // On a first start the agreement dialog is up before any choice is made.
        assertTrue(AppRun.screenTexts(launch).contains("用户协议和隐私政策"));
        // shownDialog is the dialog on top, and click matches the exact text, so only the agree
        // button itself is clicked.
        click(AppRun.shownDialog().getWindow().getDecorView(), "同意");

        // The first activity after launch is followed without checking its type; the next one must
        // be LoginEntranceActivity.
        Activity host = AppRun.follow(launch);
        LoginEntranceActivity entrance = AppRun.follow(host);
        AppRun.findText(entrance.getWindow().getDecorView(), "手机号登录").performClick();
        LoginActivity login = AppRun.follow(entrance);
        EditText phone = login.findViewById(R.id.inputPhoneView);
        EditText code = login.findViewById(R.id.inputCodeView);
        // Typed with a trailing space, as a pasted number often is.
        phone.setText(PHONE + " ");
        login.findViewById(R.id.sendCodeView).performClick();
        // The wait only ends once the server has recorded a code for PHONE without the space, so
        // it also checks that the app trims the typed number.
        StandInScreens.waitFor(() -> server.lastSmsCode(PHONE) != null);
        ((CheckBox) login.findViewById(R.id.agreementView)).setChecked(true);

        // This picks a code sure to be wrong: if the server sent "0000", "1111" is typed, and
        // otherwise "0000".
        code.setText("0000".equals(server.lastSmsCode(PHONE)) ? "1111" : "0000");
        login.findViewById(R.id.loginView).performClick();
        StandInScreens.waitFor(() -> "验证码错误".equals(StandInScreens.latestToastText()));
        // started only peeks, so if nothing was started after the wrong code, the queue is still
        // empty here.
        assertNull(started());

        code.setText(server.lastSmsCode(PHONE));
        login.findViewById(R.id.loginView).performClick();
        StandInScreens.waitFor(() -> started() != null);
        VirtualImageChooseActivity choose = AppRun.follow(login);
        // On the first-run avatar screen the back button is hidden.
        assertEquals(View.GONE, choose.findViewById(R.id.back).getVisibility());
        choose.findViewById(R.id.enter_btn).performClick();
        MainActivity main = AppRun.follow(choose);
        // MainActivity opens on page index 1 of its pager.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_container_viewpager)).getCurrentItem());
        StandInScreens.waitFor(() -> AppRun.screenTexts(main).contains("欢迎来到这里。"));
        tapGuide(main, "欢迎来到这里。");
        tapGuide(main, "选一个故事开始吧。");
        // Advances the main looper's clock by six seconds so delayed posts run, after which the
        // announcement line is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StandInScreens.waitFor(() -> AppRun.screenTexts(main).contains("新故事《山海旅店》已上线。"));
    }

    @Test
    public void firstStartWithADeviceNumberLogsInByOneKey() throws Exception {
        // With a line1 number on the device, agreeing leads straight to the avatar screen with no
        // login screens, and that number becomes the user's phone.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13800005555");
        LaunchActivity launch = AppRun.launch();
        click(AppRun.shownDialog().getWindow().getDecorView(), "同意");
        StandInScreens.waitFor(() -> started() != null);
        VirtualImageChooseActivity choose = AppRun.follow(launch);
        choose.findViewById(R.id.enter_btn).performClick();
        assertTrue(AppRun.follow(choose) instanceof MainActivity);
        assertEquals("13800005555", QiWuService.getInstance().getUserInfo().getUserPhone());
        assertEquals(AppManager.APPModel.LOGIN, AppManager.getInstance().getNowModel());
    }

    @Test
    public void refusingTheAgreementOffersBrowseModeAndQuit() throws Exception {
        LaunchActivity launch = AppRun.launch();
        click(AppRun.shownDialog().getWindow().getDecorView(), "不同意");
        // Refusing opens a second, reminder dialog, held here so both of its buttons can be
        // clicked.
        Dialog reminder = AppRun.shownDialog();
        assertTrue(AppRun.screenTexts(launch).contains("温馨提醒"));
        click(reminder.getWindow().getDecorView(), "不同意，退出");
        // ShadowProcess only records the kill, so the activity and reminder stay up and the
        // browse-mode button can still be clicked next.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        click(reminder.getWindow().getDecorView(), "不同意，进入浏览模式");
        StandInScreens.waitFor(() -> started() != null);
        VirtualImageChooseActivity choose = AppRun.follow(launch);
        choose.findViewById(R.id.enter_btn).performClick();
        MainActivity main = AppRun.follow(choose);
        assertEquals(AppManager.APPModel.CRUISE, AppManager.getInstance().getNowModel());
        // In CRUISE mode the VIP button shows the browse-mode notice instead of starting an
        // activity.
        main.findViewById(R.id.user_vip_btn).performClick();
        assertTrue(AppRun.screenTexts(main).contains("当前处于浏览模式，切换成完整模式后才可以使用本功能。"));
        assertNull(started());
    }

    @Test
    public void returningUserPassesTheSplashAndReconsentsToNewerAgreements() throws Exception {
        // The seeded state is a guest in LOGIN mode with an avatar of sex 0 and body "f1". The
        // stored agreement versions are 1, 1 and 0, so only the user agreement is older than the
        // current one.
        StandInScreens.guestLogin();
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        VirtualImageAction.getInstance().init();
        VirtualImageDaoEntity avatar = VirtualImageAction.getInstance().queryCurrentData();
        avatar.setSexId(0);
        avatar.setBodyId("f1");
        VirtualImageAction.getInstance().updateEntity(avatar);
        SPUtils.getInstance().put("privacyAgreementVersion", 1);
        SPUtils.getInstance().put("third_partyAgreementVersion", 1);
        SPUtils.getInstance().put("userAgreementVersion", 0);

        LaunchActivity launch = AppRun.launch();
        StandInScreens.waitFor(() -> AppRun.shownDialog() != null);
        assertTrue(AppRun.screenTexts(launch).contains("协议有更新"));
        click(AppRun.shownDialog().getWindow().getDecorView(), "同意");
        // The -1 default tells a missing key apart from the stored 0; after agreeing the value is
        // 1.
        assertEquals(1, SPUtils.getInstance().getInt("userAgreementVersion", -1));
        StandInScreens.waitFor(() -> started() != null);
        assertTrue(AppRun.follow(launch) instanceof MainActivity);

        // A second launch finds every version current, so no dialog is shown and it goes straight
        // to MainActivity.
        LaunchActivity again = AppRun.launch();
        StandInScreens.waitFor(() -> started() != null);
        assertNull(AppRun.shownDialog());
        assertTrue(AppRun.follow(again) instanceof MainActivity);
    }

    /** Taps the first-run guide page that shows this line. */
    private static void tapGuide(Activity activity, String line) throws InterruptedException {
        StandInScreens.waitFor(() -> AppRun.screenTexts(activity).contains(line));
        // find returns the TextView itself, which may not be the clickable part of the guide page.
        View view = find(activity.getWindow().getDecorView(), line);
        // Climbs the parents until one has a click listener, so some ancestor of the text must
        // have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted before the next guide line is awaited.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.Intent started() {
        // Peeking leaves the intent in the queue, so AppRun.follow can still take it afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Clicks the visible view under root that shows exactly this text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Depth-first search in child order that returns the first match. An invisible view hides its
     * whole subtree, and subclasses of TextView such as buttons match too.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an equal string matches, so a text that merely contains the target is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
