/*
 * Drives the story-chat screens end to end under Robolectric against a local server started for
 * each test. A guest logs in, taps a work on the first tab, and follows LoadingActivity into
 * ChatActivity. The tests then read the chat list, the screen's visible texts and what the media
 * players were asked to play. setUp hooks ShadowMediaPlayer so that each data source the app
 * prepares goes into played, in request order, and each created player's shadow goes into players.
 * openWorkFromHomeTab returns only once both opening lines and all three sounds are in.
 */
package com.renberia.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.qiwuservice.QiWuService;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.dao.action.VirtualImageAction;
import com.renberia.app.manager.AppManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.story.chat.ChatActivity;
import com.renberia.app.module.story.load.LoadingActivity;
import com.renberia.app.module.user.vip.UserVipCenterActivity;
import com.renberia.app.utils.JumpActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Story chat jobs from a work tapped on the 首页 tab: opening it (LoadingActivity, then ChatActivity
 * showing and speaking the opening) and chatting by typing until stamina runs out.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryChatJobsTest {

    private static final String WORK = "雾港来信";

    private StandInServer server;
    /**
     * Data sources in the order the app asked for their media info; the opening test compares the
     * whole list, order included.
     */
    private final List<DataSource> played = new ArrayList<>();
    private DataSource music;
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // The server starts first because the music and speech URLs carry its port.
        server = StandInScreens.startServer();
        music = DataSource.toDataSource("http://localhost:" + server.port() + "/static/bgm.mp3");
        StandInScreens.guestLogin();
        // What the guest login stores before it hands on to JumpActivityUtil.LoginSucceed; the
        // avatar as the chooser's default.
        AppManager.getInstance().setNowModel(AppManager.APPModel.LOGIN);
        JumpActivityUtil.JumpToMainInit();
        VirtualImageAction.getInstance().queryCurrentData(true);
        // The provider runs once for each data source the app prepares, which is what fills
        // played; preparation delay is zero.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            synchronized (played) {
                played.add(source);
            }
            // Speech lasts 100 ms, the work's music a minute.
            return new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 60000 : 100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openingAWorkShowsItsBackgroundAndSpeaksItsOpening() throws Exception {
        ChatActivity chat = openWorkFromHomeTab();

        List<String> screen = texts(chat);
        assertTrue(screen.toString(), screen.contains(WORK));
        assertTrue(screen.toString(), screen.contains("邮差阿杭") && screen.contains("你就是收信人？这封信在邮局放了整整三年。"));
        // The narration comes first, then the character's line, matching the order of the two
        // speech sounds below.
        assertEquals(List.of("渡船靠岸时，雾还没有散。", "你就是收信人？这封信在邮局放了整整三年。"), chatLines(chat));
        // The work's music is loaded first and plays under the spoken opening (paused once the app listens).
        assertEquals(List.of(music, speech("渡船靠岸时，雾还没有散。"), speech("你就是收信人？这封信在邮局放了整整三年。")), played);
        assertTrue(players.stream().anyMatch(p -> music.equals(p.getDataSource())
                && List.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PAUSED).contains(p.getState())));
        ImageView background = chat.findViewById(R.id.ivBackgroundDefault);
        // The background image arrives asynchronously, so its drawable is polled for.
        await(() -> background.getDrawable() != null);
        // The list is lifted above the voice bar, so the newest line doesn't lie under it.
        await(() -> ((ViewGroup.MarginLayoutParams) chat.findViewById(R.id.llListContent).getLayoutParams()).bottomMargin > 0);
    }

    @Test
    public void typedChatIsAnsweredAndSpokenAndAtZeroStaminaOpensTheVipPage() throws Exception {
        // Earlier today the guest used all but one dialogue's stamina.
        server.spendStamina(QiWuService.getInstance().getCurrentUserId(), 98);
        // With 98 spent the counter reads 2, and one answered message below brings it to 0, so one
        // exchange costs 2 here.
        ChatActivity chat = openWorkFromHomeTab();
        chat.findViewById(R.id.toKeyboardModeView).performClick();
        EditText input = chat.findViewById(R.id.inputView);
        View send = chat.findViewById(R.id.inputConfirmView);
        TextView stamina = chat.findViewById(R.id.physical_power).findViewById(R.id.contentView);
        assertTrue(stamina.getText().toString(), stamina.getText().toString().startsWith("体力值2/"));

        input.setText("hi!");
        send.performClick();
        // Rejected text only toasts and adds no line, so the list still holds just the two opening
        // lines.
        assertEquals("暂不支持该文字哦～请换成其他文字吧～", StandInScreens.latestToastText());
        assertEquals(2, chatLines(chat).size());

        // An empty box sends its hint ("说点什么吧").
        input.setText("");
        // Read before sending because the sent line is expected to equal the hint.
        String hint = input.getHint().toString();
        send.performClick();
        String reply = "这条航线十年前就停了……你要去码头看看吗？";
        // The answer comes from the server, so the test waits for it; the sent hint and a
        // narration line arrive with it.
        await(() -> chatLines(chat).contains(reply));
        assertTrue(chatLines(chat).toString(), chatLines(chat).containsAll(List.of(hint, "你拆开信封，里面只有一张旧船票。")));
        await(() -> played.contains(speech(reply)));
        await(() -> stamina.getText().toString().startsWith("体力值0/"));

        input.setText("去码头");
        send.performClick();
        // Checked straight after the click, without await: at 0 stamina the VIP page has already
        // been started for a result.
        ShadowActivity.IntentForResult vip = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(vip);
        assertEquals(UserVipCenterActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(ChatActivity.REQUESTCODE_BUY_VIP, vip.requestCode);
    }

    /** Logs in as the app does, then taps the work in the 首页 tab's list and follows the loading. */
    private ChatActivity openWorkFromHomeTab() throws Exception {
        // A bare Activity is enough for LoginSucceed, which starts MainActivity from it.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        JumpActivityUtil.LoginSucceed(login);
        MainActivity main = (MainActivity) followed(login);
        main.changePage(0);
        // The list loads from the server, so the title is polled for before tapping.
        await(() -> find(main.getWindow().getDecorView(), WORK) != null);
        View item = find(main.getWindow().getDecorView(), WORK);
        // The match is the title text itself; the click listener sits on an ancestor, so the loop
        // climbs parents until it finds one.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // LoadingActivity is expected as soon as the tap returns, so follow runs once without
        // polling; the chat screen comes only after loading, hence followed.
        LoadingActivity loading = AppRun.follow(main);
        assertNotNull(loading);
        ChatActivity chat = (ChatActivity) followed(loading);
        await(() -> chatLines(chat).size() == 2 && played.size() == 3);
        return chat;
    }

    /** The stand-in's synthesis URL for a text (150 ms a character, at most 5 s). */
    private DataSource speech(String text) {
        // Length is counted in Java chars. The 12-character narration gives 1800.wav and the
        // 20-character line gives 3000.wav; 34 or more characters cap at 5000.wav. Texts of equal
        // length share one URL.
        return DataSource.toDataSource("http://localhost:" + server.port() + "/static/tts/" + Math.min(5000, 150 * text.length()) + ".wav");
    }

    private static Activity followed(Activity from) throws InterruptedException {
        // A one-slot array lets the lambda keep what it found; once set, the check short-circuits
        // and follow is not called again.
        Activity[] next = new Activity[1];
        await(() -> {
            try {
                return next[0] != null || (next[0] = AppRun.follow(from)) != null;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return next[0];
    }

    /** The chat list's lines (kept whichever view mode shows them). */
    private static List<String> chatLines(Activity chat) {
        List<String> lines = new ArrayList<>();
        ViewGroup list = chat.findViewById(R.id.chatRecyclerView);
        // Only rows the RecyclerView currently holds as children are read, and rows without a
        // contentView are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView line = list.getChildAt(i).findViewById(R.id.contentView);
            if (line != null) {
                lines.add(line.getText().toString());
            }
        }
        return lines;
    }

    /** Waits up to 25 s (replies, speech and the loading bar take their time). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to four tries whose AssertionError is swallowed, stopping early once the condition
        // holds, then one last waitFor whose failure ends the test.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            try {
                StandInScreens.waitFor(condition);
            } catch (AssertionError notYet) {
                // waited 5 s; try again
            }
        }
        StandInScreens.waitFor(condition);
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone views are skipped with their whole subtree, so hidden texts never
        // show up.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        ArrayList<View> out = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the search text, ignoring case;
        // the first match in traversal order is returned.
        view.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : out.get(0);
    }
}
