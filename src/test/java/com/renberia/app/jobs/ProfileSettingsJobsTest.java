/*
 * Walks the profile and settings screens reached from MainActivity after a returning start. Each
 * screen is built, not followed. next polls the app's and then the source activity's
 * started-intent queues, and builds the named class with that intent. Its controller is recorded
 * in BUILT so tearDown can destroy them before the server stops. Tests chain next calls from
 * screen to screen. They then check toasts, shown texts, the mode in AppManager and the user in
 * QiWuService. Other helpers click and idle the main looper, and read the address Glide was asked
 * to load or a WebView's last URL.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.dao.entity.VirtualImageDaoEntity;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.utils.JumpActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Jobs reached from the 我的 tab after a returning guest's start: profile (nickname,
 * phone binding) and settings (feedback, privacy, about, agreements, account, log out).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest {

    /**
     * A new server for each test; account tests log in against it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
    }

    @After
    public void tearDown() {
        // BUILT is static, so without this the activities from one test would stay registered into
        // the next. They are destroyed while the server is still up.
        destroyBuilt();
        server.stop();
    }

    /** A returning user's start: logged in, an avatar chosen, LaunchActivity → MainActivity (我的). */
    static MainActivity startReturning() throws Exception {
        // LOGIN is the mode for every test but the browse-mode one.
        return startReturning(AppManager.APPModel.LOGIN);
    }

    static MainActivity startReturning(AppManager.APPModel model) throws Exception {
        // The caller must already be logged in, since every test does that before calling. The
        // mode is set and JumpToMainInit runs before the avatar is read.
        AppManager.getInstance().setNowModel(model);
        JumpActivityUtil.JumpToMainInit();
        VirtualImageDaoEntity avatar = VirtualImageAction.getInstance().queryCurrentData();
        avatar.setSexId(0);
        avatar.setBodyId("f1");
        // The current avatar becomes sex 0 and body "f1" and is saved, so LaunchActivity goes on
        // to MainActivity.
        VirtualImageAction.getInstance().updateEntity(avatar);
        return next(AppRun.launch());
    }

    /** Activities built here, destroyed after each test (they listen on the service singleton). */
    private static final List<ActivityController<?>> BUILT = new ArrayList<>();

    /** Waits until the app starts an activity from {@code from}, then builds it with the app's intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // A one-element array keeps a found intent across polls. Each getNextStartedActivity takes
        // the intent off its queue, so it must not be fetched twice.
        Intent[] got = new Intent[1];
        StandInScreens.waitFor(() -> {
            if (got[0] == null) {
                got[0] = shadowOf(from.getApplication()).getNextStartedActivity();
            }
            if (got[0] == null) {
                got[0] = shadowOf(from).getNextStartedActivity();
            }
            return got[0] != null;
        });
        // The class comes from the intent's component, so the app must start this screen with an
        // explicit intent.
        Class<T> cls = (Class<T>) Class.forName(got[0].getComponent().getClassName());
        // setup takes the activity through create, start and resume with the app's own intent, so
        // extras such as "Url" reach it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, got[0]).setup();
        BUILT.add(controller);
        return controller.get();
    }

    /** Destroys what the test built, newest first. */
    static void destroyBuilt() {
        // Newest first, so screens on top go before the ones under them. An activity the app has
        // already finished may throw, and that is ignored.
        for (int i = BUILT.size() - 1; i >= 0; i--) {
            try {
                BUILT.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        // Emptied so the next test starts with no controllers.
        BUILT.clear();
    }

    /** The user comes back to {@code activity} (the one above it closed): it pauses and resumes. */
    static void returnTo(Activity activity) {
        // Matches by identity. An activity not built by next is left as it is.
        for (ActivityController<?> controller : BUILT) {
            if (controller.get() == activity) {
                // The pause and resume are what the screen sees when the one above it closes, for
                // example so it reloads what changed.
                controller.pause().resume();
            }
        }
    }

    /** Clicks the view and lets the main looper run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs posted work, so toasts, dialogs and started intents exist before the next
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the button of the showing dialog that reads {@code text}. */
    static void clickDialog(String text) {
        View found = AppRun.findText(AppRun.shownDialog().getWindow().getDecorView(), text);
        assertNotNull(text, found);
        found.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity activity, String text) {
        // Matches a part of any screen text, unlike contains on screenTexts, which needs a whole
        // equal entry.
        for (String t : AppRun.screenTexts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void profileChangesTheNicknameAndAnswersPhoneBinding() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.use_nick_name);
        Activity info = next(main);
        click(info, R.id.bind_phone_num);
        // Without a device number, one-key binding only shows a toast.
        assertEquals("本机号码认证不可用，暂时无法绑定手机号", StandInScreens.latestToastText());
        // The device has a number: one-key binding gives it to this guest.
        shadowOf(info.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13800004444");
        click(info, R.id.bind_phone_num);
        // After the number is set the same button binds it, and the info screen shows it once the
        // call completes.
        StandInScreens.waitFor(() -> shows(info, "13800004444"));

        click(info, R.id.use_nick_name);
        Activity modify = next(info);
        EditText edit = modify.findViewById(R.id.nickNameEditText);
        // Two spaces count as an empty nickname and are rejected with a toast.
        edit.setText("  ");
        click(modify, R.id.saveButton);
        assertEquals("昵称不能为空", StandInScreens.latestToastText());
        edit.setText("小满");
        click(modify, R.id.saveButton);
        // A valid name closes the edit screen. The info screen below it must then show the new
        // name.
        StandInScreens.waitFor(modify::isFinishing);
        assertEquals("昵称修改成功", StandInScreens.latestToastText());
        StandInScreens.waitFor(() -> shows(info, "小满"));
    }

    @Test
    public void feedbackIsCheckedSentAndListed() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        click(settings, R.id.comments_and_feedback);
        Activity form = next(settings);
        // An empty description is refused with a toast, and the form stays open.
        click(form, R.id.mSubmitFeedbackTv);
        assertEquals("请填写要反馈的问题描述", StandInScreens.latestToastText());
        assertFalse(form.isFinishing());

        // A type, a description and an email are filled in before the second submit, which closes
        // the form.
        click(form, R.id.mOtherBugTypeTv);
        ((EditText) form.findViewById(R.id.mFeedbackQuestionEt)).setText("第二章的语音断了");
        ((EditText) form.findViewById(R.id.mEmailEt)).setText("reader@example.com");
        click(form, R.id.mSubmitFeedbackTv);
        StandInScreens.waitFor(form::isFinishing);
        assertEquals("问题反馈成功，感谢您的反馈，我们会尽快为您解决", StandInScreens.latestToastText());

        click(settings, R.id.comments_and_feedback);
        Activity form2 = next(settings);
        // A fresh form is opened, and its own text link leads to the list of sent feedback.
        AppRun.findText(form2.getWindow().getDecorView(), "我的建议").performClick();
        Activity list = next(form2);
        StandInScreens.waitFor(() -> shows(list, "第二章的语音断了") && shows(list, "其他问题和建议"));
        RecyclerView recyclerView = list.findViewById(R.id.feedbackRecyclerView);
        // Laying out the RecyclerView creates its rows, so the first child exists to be clicked.
        recyclerView.layout(0, 0, 1080, 1920);
        recyclerView.getChildAt(0).performClick();
        Activity des = next(list);
        assertEquals("第二章的语音断了", ((TextView) des.findViewById(R.id.contentView)).getText().toString());
        // The detail screen shows the email with a fixed prefix.
        assertEquals("邮箱：reader@example.com", ((TextView) des.findViewById(R.id.contactView)).getText().toString());
    }

    @Test
    public void privacyOpensSystemSettingsAndWithdrawingConsentLogsOut() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        click(settings, R.id.system_permission_setting);
        Activity privacy = next(settings);
        click(privacy, R.id.permission_mic);
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The microphone row opens the system's app-details settings for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", system.getAction());
        assertEquals("package:" + privacy.getPackageName(), system.getDataString());

        click(privacy, R.id.privacy_cancel);
        StandInScreens.waitFor(() -> AppRun.shownDialog() != null);
        assertTrue(shows(privacy, "撤回授权后将无法继续使用本应用的服务"));
        // Confirming the withdrawal returns to LaunchActivity in NO_LOGIN mode, with no user left
        // in QiWuService.
        clickDialog("确定");
        Activity launch = next(privacy);
        assertTrue(launch instanceof LaunchActivity);
        assertEquals(AppManager.APPModel.NO_LOGIN, AppManager.getInstance().getNowModel());
        assertNull(QiWuService.getInstance().getUserInfo());
    }

    @Test
    public void aboutPageOpensTheFilingPageAndNineTapsTheTestScreen() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        click(settings, R.id.about_app);
        Activity about = next(settings);
        // The version label starts with "V ".
        assertTrue(shows(about, "V "));
        click(about, R.id.beian);
        Activity web = next(about);
        // The filing link opens a page whose "Url" extra ends with the agreement path.
        assertTrue(web.getIntent().getStringExtra("Url").endsWith("/static/agreement.html"));

        // Eight taps start nothing and the ninth starts an intent. Its first handler in the
        // manifest must be TestActivity.
        for (int i = 0; i < 8; i++) {
            click(about, R.id.appIconView);
        }
        assertNull(shadowOf(about).peekNextStartedActivity());
        click(about, R.id.appIconView);
        Intent test = shadowOf(about).getNextStartedActivity();
        List<android.content.pm.ResolveInfo> handlers = about.getPackageManager().queryIntentActivities(test, 0);
        assertEquals("com.renberia.app.test.TestActivity", handlers.get(0).activityInfo.name);
    }

    @Test
    public void agreementsAndListsOpenTheirPages() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        click(settings, R.id.user_agreement);
        Activity agreement = next(settings);
        assertTrue(shows(agreement, "用户协议"));
        // loaded reads the first WebView on the page.
        assertTrue(loaded(agreement).endsWith("/static/agreement.html"));
        click(settings, R.id.gongxiangqingdan);
        Activity shared = next(settings);
        assertTrue(shows(shared, "第三方信息共享清单"));
        // The shared-list page loads the same agreement path with a channel query parameter.
        assertTrue(loaded(shared), loaded(shared).contains("/static/agreement.html?Channelld="));
    }

    @Test
    public void phoneUserDeletesTheAccountFromAccountSecurity() throws Exception {
        StandInScreens.phoneLogin(server, "13800000000");
        // The phone login must finish before the returning start, so the account screen can show
        // the number.
        StandInScreens.waitFor(() -> QiWuService.getInstance().getUserInfo() != null);
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        click(settings, R.id.accounts_and_security);
        Activity account = next(settings);
        assertTrue(shows(account, "13800000000"));
        click(account, R.id.destroyAccountView);
        Activity destroy = next(account);
        // Deleting takes a confirm in a dialog, then returns to LaunchActivity in NO_LOGIN mode.
        click(destroy, R.id.destroyButton);
        clickDialog("确定");
        Activity launch = next(destroy);
        assertTrue(launch instanceof LaunchActivity);
        assertEquals(AppManager.APPModel.NO_LOGIN, AppManager.getInstance().getNowModel());
    }

    @Test
    public void settingsAreBlockedInBrowseMode() throws Exception {
        boolean[] done = new boolean[1];
        // The callback sets done[0], and the test waits for it before starting in CRUISE mode.
        QiWuService.getInstance().CruiseGuestLogin(StandInScreens.callback(done, 0));
        StandInScreens.waitFor(() -> done[0]);
        MainActivity main = startReturning(AppManager.APPModel.CRUISE);
        click(main, R.id.setting_view);
        // In browse mode the settings button shows a prompt to switch and starts nothing.
        assertTrue(AppRun.screenTexts(main).contains("立即切换"));
        assertNull(shadowOf(main.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void logoutGoesBackToTheStart() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        click(main, R.id.setting_view);
        Activity settings = next(main);
        // For a guest the account security row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.accounts_and_security).getVisibility());
        click(settings, R.id.log_out);
        clickDialog("确定");
        Activity launch = next(settings);
        assertTrue(launch instanceof LaunchActivity);
        assertEquals(AppManager.APPModel.NO_LOGIN, AppManager.getInstance().getNowModel());
        // After logging out, LaunchActivity asks for the agreement again.
        assertNotNull("the agreement dialog asks again", AppRun.shownDialog());
    }

    @Test
    public void avatarChosenFromMyTabIsSavedAndShown() throws Exception {
        StandInScreens.guestLogin();
        MainActivity main = startReturning();
        ImageView body = main.findViewById(R.id.player_image);
        // The test first waits until Glide has been asked for the "f1" body image.
        StandInScreens.waitFor(() -> requested(body).contains("/static/avatar.png"));
        click(main, R.id.user_player_setting);
        Activity choose = next(main);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.back).getVisibility());
        ((ViewPager2) choose.findViewById(R.id.fragment_container_viewpager)).setCurrentItem(1, false);
        click(choose, R.id.enter_btn);
        assertTrue(choose.isFinishing());
        assertEquals("f2", VirtualImageAction.getInstance().queryCurrentData().getBodyId());
        returnTo(main);
        // After main resumes, it reloads the new cover.
        StandInScreens.waitFor(() -> requested(body).contains("/static/cover_2.png"));
    }

    /** The address Glide was last asked to load into the view (its request keeps it as "model"). */
    private static String requested(ImageView view) {
        // A fresh target over the same view reads the request Glide keeps on that view. With no
        // request yet, an empty string lets waitFor keep polling.
        Request request = new DrawableImageViewTarget(view).getRequest();
        if (request == null) {
            return "";
        }
        try {
            // getDeclaredField sees only the concrete request class's own fields. If it has no
            // "model", the test fails with an AssertionError.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String loaded(Activity activity) {
        // Robolectric's WebView shadow records the last URL passed to it.
        return shadowOf((WebView) find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Depth-first search by type that includes the root and invisible views, unlike the
     * visibility-checking find in EntryJobsTest.
     */
    private static View find(View view, Class<?> cls) {
        if (cls.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
