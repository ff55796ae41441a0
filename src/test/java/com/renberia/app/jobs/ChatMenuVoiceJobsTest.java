/*
 * Robolectric tests that open a work's chat and drive voice input, the hint list, the chat menu
 * and typed replies that open other screens. setUp starts the server, logs in a guest and repeats
 * the main screen's setup. It then forces tap-to-talk, hides the hints, sets the default chat
 * mode, and makes every sound finish at once. Each screen is built through a Robolectric
 * controller kept in `opened`, and tearDown closes every one still alive. The helpers poll with
 * `until`, which advances the main looper, and they find views by their visible, trimmed text.
 * Without the microphone permission, most steps end by refusing the rationale dialog again.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavio.qiwusession.QiWuVoice;
import com.dravavio.registry.RegistryManager;
import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.helper.CommandDataHelper;
import com.renberia.app.manager.TipsSwitchSettingManager;
import com.renberia.app.module.story.chat.ChatActivity;
import com.renberia.app.module.story.load.LoadingActivity;
import com.renberia.app.utils.JumpActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Jobs in a work's chat: voice input after the microphone permission and the hints,
 * the chat menu, and replies that open other pages. Each test opens 雾港来信 as the app does
 * (LoadingActivity, then the ChatActivity it starts) for a logged-in guest on a Chinese device
 * (other languages go through the server's dictionary).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ChatMenuVoiceJobsTest {

    /**
     * The reply to the first 继续 in 雾港来信, whether it was spoken, typed or sent from a hint.
     */
    private static final String STEP_1 = "你拆开信封，里面只有一张旧船票。";
    /**
     * The reply to the second 继续 in the same work.
     */
    private static final String STEP_2 = "码头尽头的灯塔亮了一下，又熄灭了。";

    private StandInServer server;
    /**
     * Controllers for every screen built here, in build order, so tearDown can close each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        StandInScreens.guestLogin();
        // What the login's JumpToMainActivity and MainActivity set up before any work is opened.
        JumpActivityUtil.JumpToMainInit();
        TipsSwitchSettingManager.getInstance().Init();
        CommandDataHelper.INSTANCE.queryCommandData();
        // Waits for the tips setting's own load to finish, so the registry values below are the
        // last ones written.
        StandInScreens.waitFor(() -> TipsSwitchSettingManager.getInstance().isOpen);
        // Starting in tap-to-talk: the first switch press in the voice test moves to hold-to-talk,
        // and the second press returns.
        RegistryManager.getInstance().put("/App/IsASRModel", "false");
        // Hints stay hidden until the tips switch is pressed, as the hints test checks.
        RegistryManager.getInstance().put("/App/IsTipsSwitch", "false");
        SPUtils.getInstance().put("ChatModel", "ModelDefault");
        // The device plays every sound (the start/end tones, the spoken reply) in 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Screens that are already destroyed are skipped; each of the others goes through
            // pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
    }

    @Test
    // A phone's height, so the list above the voice bar holds both the words and the reply.
    @Config(qualifiers = "+h640dp")
    public void voiceByHoldWakeWordAndTapAfterTheMicrophonePermission() throws Exception {
        ChatActivity chat = openWork("雾港来信");
        // After the opening, tap-to-talk listens again: first the permission rationale. Refused:
        until(() -> AppRun.shownDialog() != null);
        assertTrue(AppRun.screenTexts(chat).contains("麦克风权限申请"));
        // Refusing the permission leaves the tap prompt showing and the recognizer idle.
        click(AppRun.shownDialog().getWindow().getDecorView(), "取消");
        TextView npc = chat.findViewById(R.id.tvNpc);
        assertEquals("点击麦克风，开始和我聊天吧", npc.getText().toString());
        assertFalse(QiWuVoice.getInstance().getASREngine().isWorking());

        // From here on listening can start with no rationale dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Hold to talk: press, speak, release.
        chat.findViewById(R.id.asr_model_switch_view).performClick();
        View hold = chat.findViewById(R.id.ivTouchVoice);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press alone starts a recognizer; this captures it before the release.
        SpeechRecognizer asr = listening(chat);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The final result arrives after the release; both the heard word and the reply must show
        // in the list.
        shadowOf(asr).triggerOnResults(heard("继续"));
        until(() -> shows(chat, STEP_1));
        assertTrue(shows(chat, "继续"));

        // Back in tap-to-talk, the wake word (the app's name) starts listening; a tap ends the speech.
        chat.findViewById(R.id.asr_model_switch_view).performClick();
        // Switching back creates a new recognizer for the wake word, distinct from the hold one.
        until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != asr);
        String appName = chat.getApplicationInfo().loadLabel(chat.getPackageManager()).toString();
        // The wake phrase is 你好 followed by the app's label, heard by that new recognizer.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("你好" + appName));
        SpeechRecognizer woken = listening(chat);
        // Partial results show in the list while the user is still speaking.
        shadowOf(woken).triggerOnPartialResults(heard("我想"));
        until(() -> shows(chat, "我想"));
        chat.findViewById(R.id.voiceModeLayout).performClick();
        // The tap ends the speech, and the prompt shows ... while the final result is awaited.
        assertEquals("...", npc.getText().toString());
        shadowOf(woken).triggerOnResults(heard("继续"));
        until(() -> shows(chat, STEP_2));
        // In tap-to-talk, listening starts again after the reply.
        listening(chat);
    }

    @Test
    public void hintsShowAfterTheSwitchAndATappedHintIsSent() throws Exception {
        // Granted before opening, so the chat listens right away and no rationale dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openWork("雾港来信");
        View hints = chat.findViewById(R.id.hintRecyclerView);
        until(() -> QiWuVoice.getInstance().getASREngine().isWorking());
        // With IsTipsSwitch false, the hint list starts hidden.
        assertEquals(View.GONE, hints.getVisibility());

        chat.findViewById(R.id.tips_switch).performClick();
        assertEquals(View.VISIBLE, hints.getVisibility());
        // Both hints load from the server after the switch, so the test waits for them.
        until(() -> shows(chat, "继续") && shows(chat, "重新开始"));
        click(hints, "继续");
        // Tapping a hint hides the list and sends its text, so STEP_1 follows as it would for a
        // spoken 继续.
        assertEquals(View.GONE, hints.getVisibility());
        until(() -> shows(chat, STEP_1));
    }

    @Test
    public void menuViewModesTalkReportDetailAndRestart() throws Exception {
        ChatActivity chat = openWork("雾港来信");
        dismissRationale();
        View list = chat.findViewById(R.id.chatRecyclerView);
        View scene = chat.findViewById(R.id.flChatImmerse);
        View modes = chat.findViewById(R.id.chat_model_btn);
        // The mode button cycles through three states: list hidden with the scene shown, then both
        // hidden, then the list shown with the scene gone; a fourth press would start the cycle
        // again.
        modes.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Arrays.asList(list.getVisibility(), scene.getVisibility()));
        modes.performClick();
        assertEquals(Arrays.asList(View.INVISIBLE, View.GONE), Arrays.asList(list.getVisibility(), scene.getVisibility()));
        modes.performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(list.getVisibility(), scene.getVisibility()));

        // The talk button asks for confirmation in a dialog headed 提示; confirming closes it.
        chat.findViewById(R.id.talk_btn).performClick();
        until(() -> AppRun.shownDialog() != null && AppRun.screenTexts(chat).contains("提示"));
        click(AppRun.shownDialog().getWindow().getDecorView(), chat.getString(R.string.qiwu_confirm));
        until(() -> AppRun.shownDialog() == null);

        // The menu item sends a report request, and the chat answers with a prompt for the
        // problem.
        menu(chat, "上报问题");
        until(() -> shows(chat, "请说说你遇到的问题，我们会尽快处理。"));
        dismissRationale();

        menu(chat, "作品介绍");
        Activity detail = follow(chat);
        assertEquals("StoryDetailActivity", detail.getClass().getSimpleName());
        // Both the author line and the related section load after the screen opens.
        until(() -> shows(detail, "作者: 林澈") && shows(detail, "相关推荐"));
        // The stand-in's only work with all of these labels is this one: it is its own related work.
        ViewGroup related = detail.findViewById(R.id.detail_storyrecycleview);
        until(() -> related.getChildCount() > 0);
        rowWith(related, "雾港来信").performClick();
        // The intent is taken and not followed, so no new LoadingActivity is built and the chat
        // stays the current screen.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("雾港来信", start.getStringExtra(LoadingActivity.WOKE_NAME_KEY));

        menu(chat, "重新开始");
        // Restart finishes the chat and starts loading the work again; the new chat shows the
        // work's opening text.
        assertTrue(chat.isFinishing());
        ChatActivity again = openFrom(follow(chat));
        until(() -> shows(again, "渡船靠岸时，雾还没有散。"));
    }

    @Test
    public void repliesOpenRankFavouritesHistoryH5AnotherWorkAndTheEndClosesTheChat() throws Exception {
        ChatActivity chat = openWork("雾港来信");
        dismissRationale();

        // Typed requests are answered with page openings; each one is followed into the screen it
        // starts.
        type(chat, "排行榜");
        Activity rank = follow(chat);
        assertEquals("StoryRankActivity", rank.getClass().getSimpleName());
        assertTrue(shows(rank, "排行榜"));
        ViewGroup rows = rank.findViewById(R.id.storyRecyclerView);
        until(() -> shows(rank, "青瓦巷的猫"));
        View row = rowWith(rows, "青瓦巷的猫");
        // Favouriting this row here is what makes it appear in the favourites list below.
        row.findViewById(R.id.favorite_icon).performClick();
        dismissRationale();

        type(chat, "我的收藏");
        Activity favourites = follow(chat);
        assertEquals("StoryFavouriteActivity", favourites.getClass().getSimpleName());
        until(() -> shows(favourites, "青瓦巷的猫"));
        dismissRationale();

        type(chat, "存档");
        Activity history = follow(chat);
        assertEquals("StoryHistoryActivity", history.getClass().getSimpleName());
        // The history lists 雾港来信 because this test opened it.
        until(() -> shows(history, "雾港来信"));
        dismissRationale();

        type(chat, "有什么活动");
        Activity web = follow(chat);
        assertEquals("WebViewActivity", web.getClass().getSimpleName());
        // The web screen gets the page address through its Url extra.
        assertTrue(web.getIntent().getStringExtra("Url").endsWith("/static/subscribe.html"));
        dismissRationale();

        // The mini program's launch (request type 19) goes to the WeChat SDK, which finds no WeChat here.
        type(chat, "有什么新书");
        until(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.equals("sendReq, req type = 19")));
        dismissRationale();

        type(chat, "打开青瓦巷的猫");
        ChatActivity cat = openFrom(follow(chat));
        // Asking for another work goes through LoadingActivity again and then into a new chat for
        // that work.
        until(() -> shows(cat, "黄昏，青瓦巷的石板路被晒得温热。"));
        dismissRationale();
        type(cat, "继续");
        until(() -> shows(cat, "花猫停在一扇半开的木门前，回头看了你一眼。"));
        dismissRationale();
        type(cat, "继续");
        until(() -> shows(cat, "屋里飘出桂花糕的香味。"));
        dismissRationale();
        // After three steps the second work is still open; the next 继续 reaches its end and
        // finishes the chat.
        assertFalse(cat.isFinishing());
        type(cat, "继续");
        until(cat::isFinishing);
    }

    /** Opens a work as jumpToChatActivity does: LoadingActivity, then the ChatActivity it starts. */
    private ChatActivity openWork(String workName) throws Exception {
        // A request code of -1 goes with the work name; setup() takes the loading screen through
        // create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra(LoadingActivity.WOKE_NAME_KEY, workName).putExtra(LoadingActivity.REQUEST_CODE, -1);
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
        opened.add(loading);
        return openFrom(loading.get());
    }

    private ChatActivity openFrom(Activity loading) throws Exception {
        // LoadingActivity starts the chat only after its own loading, so this waits for the start
        // request.
        until(() -> peekStarted(loading) != null);
        return (ChatActivity) follow(loading);
    }

    private Intent peekStarted(Activity from) {
        // The start is recorded on the application or on the activity, depending on the context
        // used to make it, so both are checked, the application first.
        Intent intent = shadowOf(from.getApplication()).peekNextStartedActivity();
        return intent != null ? intent : shadowOf(from).peekNextStartedActivity();
    }

    /** AppRun.follow, keeping the controller so tearDown can close the screen. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws Exception {
        until(() -> peekStarted(from) != null);
        // Unlike peekStarted, this takes the intent off the queue, so the next follow sees only
        // later starts.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // The class is loaded by name from the intent's component, so any screen can be built
        // without a compile-time reference to it.
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Runs the main looper with its clock (animations, delays) until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // For up to 10 s of wall time, each pass moves the looper clock forward 100 ms and then
        // sleeps 10 ms, which gives other threads time between steps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The check runs again after the loop, so a timeout fails the test with the condition
        // still false.
        assertTrue(condition.getAsBoolean());
    }

    private static SpeechRecognizer listening(ChatActivity chat) throws InterruptedException {
        TextView npc = chat.findViewById(R.id.tvNpc);
        // Listening means both that the engine is running and that the prompt shows the listening
        // text; the latest recognizer is then the one in use.
        until(() -> QiWuVoice.getInstance().getASREngine().isWorking() && "正在聆听…".equals(npc.getText().toString()));
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    private static Bundle heard(String text) {
        Bundle results = new Bundle();
        // A single result under RESULTS_RECOGNITION, the key a recognition listener reads its
        // candidates from.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return results;
    }

    /** The activity's own screen shows the text (a dialog over it aside). */
    private static boolean shows(Activity activity, String text) {
        // Only the activity's own window is searched, so text inside a dialog, which has its own
        // window, does not count.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Tap-to-talk asks again after each reply; the user answers 取消 and goes on typing. */
    private static void dismissRationale() throws InterruptedException {
        until(() -> AppRun.shownDialog() != null && AppRun.screenTexts(null).contains("麦克风权限申请"));
        // 取消 is a label inside the dialog's own window, so the search starts from that window's
        // decor view.
        click(AppRun.shownDialog().getWindow().getDecorView(), "取消");
    }

    private static void type(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.inputView)).setText(text);
        // Sets the input text and presses the send button, as a user typing would.
        chat.findViewById(R.id.inputConfirmView).performClick();
    }

    private static void menu(ChatActivity chat, String item) throws InterruptedException {
        // The menu opens as a dialog; the wait holds until the wanted item is on screen.
        chat.findViewById(R.id.ciMenuScene).performClick();
        until(() -> AppRun.shownDialog() != null && AppRun.screenTexts(chat).contains(item));
        click(AppRun.shownDialog().getWindow().getDecorView(), item);
    }

    private static View rowWith(ViewGroup list, String text) {
        // Only direct children are checked, and the row holding the text anywhere inside it is
        // returned; if no row holds it, the test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Clicks the view showing the text, or the nearest clickable view holding it. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("shows " + text, view);
        // Climbs from a plain label to the first clickable ancestor, such as the row around the
        // text; if none is clickable, the top view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact after trimming, so a label with extra text around it does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first matching view in layout order wins.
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
