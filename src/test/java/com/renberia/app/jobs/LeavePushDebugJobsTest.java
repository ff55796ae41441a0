/*
 * Runs jobs around leaving the app, opening it from a push message and reaching the debug screens,
 * with a server from StandInScreens running for each test. startReturning seeds a logged-in guest
 * with an avatar and polls until LaunchActivity hands off to MainActivity. The other tests build
 * activities directly with Robolectric, or replay the intents the app starts. Helpers click by
 * exact text in the top dialog, and lay out the test list so its rows exist before the search.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravavio.registry.RegistryManager;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.manager.AppManager;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.main.MainActivity2;
import com.renberia.app.module.other.appdetail.AppDetailActivity;
import com.renberia.app.test.ADBusinessTestActivity;
import com.renberia.app.test.TestActivity;
import com.renberia.app.test.TestAnimatorActivity;
import com.renberia.app.test.TestImageActivity;
import com.renberia.app.test.TestListActivity;
import com.renberia.app.receiver.MfrMessageActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import standin.server.StandInServer;

/** Jobs: leaving the app, opening it from a push, the debug screens. */
@RunWith(RobolectricTestRunner.class)
public class LeavePushDebugJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A returning guest with a chosen avatar: LaunchActivity goes on to MainActivity. */
    private static MainActivity startReturning() throws Exception {
        // Login, LOGIN mode and a current avatar are all set before launch, so LaunchActivity
        // skips the first-run screens.
        StandInScreens.guestLogin();
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        VirtualImageAction.getInstance().init();
        VirtualImageAction.getInstance().queryCurrentData(true);
        LaunchActivity launch = AppRun.launch();
        Activity[] next = new Activity[1];
        // The one-element array keeps the result across polls. The short-circuit stops
        // AppRun.follow from being called again once an activity has been found.
        StandInScreens.waitFor(() -> next[0] != null || (next[0] = followQuietly(launch)) != null);
        return (MainActivity) next[0];
    }

    private static Activity followQuietly(Activity from) {
        try {
            return AppRun.follow(from);
        } catch (ClassNotFoundException e) {
            // A missing activity class fails the test with an unchecked exception instead of
            // ending the wait quietly.
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view showing exactly this text in the dialog on top. */
    private static void clickText(String text) {
        // Searches only the dialog on top, and fails with the text as its message when nothing
        // matches.
        View view = AppRun.findText(AppRun.shownDialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    @Test
    public void backOnMainShowsTheFateDialogThenEnds() throws Exception {
        MainActivity main = startReturning();
        // Back is pressed only after FateSettingManager reports isOpen, the state in which this
        // job expects the dialog.
        StandInScreens.waitFor(() -> FateSettingManager.getInstance().isOpen);

        main.onBackPressed();
        StandInScreens.waitFor(() -> AppRun.shownDialog() != null);
        // On failure the message lists every text on the screen.
        assertTrue(AppRun.screenTexts(main).toString(), AppRun.screenTexts(main).contains("你还有5"));
        // The stay button closes the dialog and leaves the process alive. The second back press
        // with the leave button finishes MainActivity and kills the process.
        clickText("继续聊天");
        StandInScreens.waitFor(() -> AppRun.shownDialog() == null);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        main.onBackPressed();
        StandInScreens.waitFor(() -> AppRun.shownDialog() != null);
        clickText("狠心离开");
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pushMessageShowsTheNotificationAndATapOpensLaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The compliance flag is set in the registry before the push is handled.
        RegistryManager.getInstance().put("/App/AgreementCompliance", true);
        // The body carries a title, a text and a ticker. Only the text is checked in the shown
        // notification.
        UMessage msg = new UMessage(new JSONObject("{\"body\":{\"title\":\"新故事\",\"text\":\"他在等你\",\"ticker\":\"新故事\"}}"));

        // Exactly one notification must be posted, with the app's custom layout.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, msg);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(R.layout.auto_notification_view, posted.get(0).contentView.getLayoutId());
        // apply inflates the RemoteViews into a real view so the text can be read from it.
        View shown = posted.get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("他在等你", ((TextView) shown.findViewById(R.id.notification_text)).getText().toString());

        // Sending the content intent and idling the looper must start LaunchActivity.
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // For the vendor path the raw message goes in as the "body" extra. MfrMessageActivity
        // finishes itself and starts LaunchActivity.
        Intent vendorTap = new Intent(app, MfrMessageActivity.class).putExtra("body", msg.getRaw().toString());
        MfrMessageActivity mfr = Robolectric.buildActivity(MfrMessageActivity.class, vendorTap).setup().get();
        assertTrue(mfr.isFinishing());
        assertTrue(AppRun.follow(mfr) instanceof LaunchActivity);
    }

    /** Lays out the list and clicks its item showing this text. */
    private static void clickItem(Activity activity, String text) {
        // Posted work runs first so the adapter has its data.
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(R.id.testRecyclerView);
        // A RecyclerView creates its rows only during measure and layout. A fixed 1080 by 5000
        // size gives room for the rows being searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View item = AppRun.findText(list, text);
        assertNotNull(text, item);
        item.performClick();
    }

    @Test
    public void debugScreensFromTheAboutPageAndTheManifest() throws Exception {
        AppDetailActivity about = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        View icon = about.findViewById(R.id.appIconView);
        // The count is exact: eight taps start nothing, and the ninth shows a toast and starts an
        // intent.
        for (int i = 0; i < 8; i++) {
            icon.performClick();
        }
        assertNull(shadowOf(about).peekNextStartedActivity());
        icon.performClick();
        assertEquals("standin-p", StandInScreens.latestToastText());
        Intent hidden = shadowOf(about).getNextStartedActivity();
        // The intent is resolved through the package manager, so the check holds whether or not it
        // names a class.
        ResolveInfo target = about.getPackageManager().resolveActivity(hidden, 0);
        assertEquals(TestActivity.class.getName(), target.activityInfo.name);

        // TestActivity is built with the same intent the about page started.
        TestActivity tests = Robolectric.buildActivity(TestActivity.class, hidden).setup().get();
        clickItem(tests, "缩放");
        TestListActivity list = AppRun.follow(tests);
        clickItem(list, "缩放：缩放2");
        TestImageActivity image = AppRun.follow(list);
        shadowOf(Looper.getMainLooper()).idle();
        image.findViewById(R.id.btn_click).performClick();

        ADBusinessTestActivity ads = Robolectric.buildActivity(ADBusinessTestActivity.class).setup().get();
        View launchAd = ads.findViewById(R.id.btADLaunch);
        launchAd.performClick();
        // The background only becomes a ColorDrawable after the click's work has run, so the test
        // polls before checking the red color.
        StandInScreens.waitFor(() -> launchAd.getBackground() instanceof ColorDrawable);
        assertEquals(Color.RED, ((ColorDrawable) launchAd.getBackground()).getColor());
        // These last screens are only checked to build and take clicks without throwing.
        assertNotNull(Robolectric.buildActivity(TestAnimatorActivity.class).setup().get().findViewById(R.id.image));
        MainActivity2 asr = Robolectric.buildActivity(MainActivity2.class).setup().get();
        asr.findViewById(R.id.button1).performClick();
        asr.findViewById(R.id.button2).performClick();
    }
}
