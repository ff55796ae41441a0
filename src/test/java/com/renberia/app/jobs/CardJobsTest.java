/*
 * Robolectric tests that drive the role-card screens against a local server started for each test,
 * with a logged-in guest. setUp records every sound the media player is asked to prepare, so a
 * test can check whether a card spoke. Each test starts the main screen through the
 * ProfileSettingsJobsTest helpers, goes into the collection and its second card, and then unlocks
 * that card in one of three ways: with points, with none left, or after a paid vip order. tearDown
 * closes the screens those helpers built and then stops the server.
 */
package com.renberia.app.jobs;

import static com.renberia.app.jobs.ProfileSettingsJobsTest.click;
import static com.renberia.app.jobs.ProfileSettingsJobsTest.next;
import static com.renberia.app.jobs.ProfileSettingsJobsTest.returnTo;
import static com.renberia.app.jobs.ProfileSettingsJobsTest.startReturning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.storyapi.order.OrderAPI;
import com.renberia.app.AppRun;
import com.renberia.app.R;
import com.renberia.app.StandInScreens;
import com.renberia.app.manager.FateSettingManager;
import com.renberia.app.manager.RoleCardManager;
import com.renberia.app.module.main.MainActivity;
import com.renberia.app.module.story.load.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.PaidOrders;
import standin.server.StandInServer;

/**
 * Role-card jobs from the 我的 tab: the collection with its counts, one card with its
 * voice line, its story, its role's chatbot once the level allows, and unlocking with 情缘 points.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    private StandInServer server;
    /**
     * Every data source the player prepared, in call order: it must stay empty while the card is
     * locked, and after the unlock it must hold exactly the card's welcome line.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = StandInScreens.startServer();
        // Each source is recorded and reported as a 100 ms clip with no preparation delay, so
        // playback can finish under the looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // The tests expect this guest to start with 5 points and with role 1 as the only unlocked
        // card.
        StandInScreens.guestLogin();
    }

    @After
    public void tearDown() {
        // Closes the activities built through the shared helpers before the server goes away.
        ProfileSettingsJobsTest.destroyBuilt();
        server.stop();
    }

    /**
     * The second card of the collection (role 2, story 青瓦巷的猫; role 1 was unlocked by the 我的
     * tab's role intro), opened from the 我的 tab.
     */
    private Activity openLockedCard(MainActivity main) throws Exception {
        click(main, R.id.user_card);
        Activity collection = next(main);
        RecyclerView cards = collection.findViewById(R.id.cardRecyclerView);
        // The adapter fills from the server after the screen opens, so the test waits for both
        // rows; index 1 is the second card.
        StandInScreens.waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.card_image).performClick();
        return next(collection);
    }

    @Test
    public void unlockingSpendsAPointAndOpensTheChatbot() throws Exception {
        MainActivity main = startReturning();
        click(main, R.id.user_card);
        Activity collection = next(main);
        // Before any unlock, the collection counts one of two cards.
        assertTrue(AppRun.screenTexts(collection).containsAll(Arrays.asList("羁绊：1/2", "恋人：0")));
        RecyclerView cards = collection.findViewById(R.id.cardRecyclerView);
        StandInScreens.waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.card_image).performClick();
        Activity card = next(collection);
        // The bot label appears only once the card's data has loaded, so the checks below run
        // against a filled screen.
        StandInScreens.waitFor(() -> "和TA聊聊".contentEquals(((TextView) card.findViewById(R.id.role_bot)).getText()));
        assertTrue(AppRun.screenTexts(card).contains("(当前余5)"));
        assertTrue("a locked card says nothing", played.isEmpty());
        click(card, R.id.role_bot);
        // With the role still locked, tapping the bot button must not start any activity.
        assertNull("a locked role's chatbot stays shut", shadowOf(card).peekNextStartedActivity());

        click(card, R.id.lock_box);
        Activity fate = next(card);
        // The unlock is applied through the server, so the test polls the cached status until it
        // turns 1; the points then drop from 5 to 4, and the no-points dialog stays hidden.
        StandInScreens.waitFor(() -> RoleCardManager.getInstance().getRoleCard(2).getRole_status() == 1);
        assertEquals(4, FateSettingManager.getInstance().getCurrentFateNum());
        assertEquals(View.GONE, fate.findViewById(R.id.fate_dialog).getVisibility());
        returnTo(collection);
        // Back in the collection, the count has become 2/2.
        assertTrue(AppRun.screenTexts(collection).contains("羁绊：2/2"));

        returnTo(card);
        assertEquals(View.GONE, card.findViewById(R.id.lock_box).getVisibility());
        String line = RoleCardManager.getInstance().getRoleCard(2).getRole_welcome_speech_1();
        assertTrue(line, line.endsWith("/static/tts/1200.wav"));
        // The welcome line is played only after the unlock, and exactly once.
        assertEquals("the unlocked card speaks its line", Collections.singletonList(DataSource.toDataSource(line)), played);
        // The click listener is attached only after the unlock, so the taps below wait for it.
        StandInScreens.waitFor(() -> card.findViewById(R.id.role_bot).hasOnClickListeners());
        // A finger's tap, which passes the touch listener the locked card had set.
        View roleBot = card.findViewById(R.id.role_bot);
        roleBot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        roleBot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // On ACTION_UP a View posts its click to the main looper, so the looper must run before
        // the next screen can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity bot = next(card);
        assertTrue(bot instanceof LoadingActivity);
        // The extras print into the failure message and must carry b1002.
        assertTrue(bot.getIntent().getExtras().toString(), bot.getIntent().getExtras().toString().contains("b1002"));
        click(card, R.id.card_btn);
        Activity story = next(card);
        assertTrue(story.getIntent().getExtras().toString().contains("青瓦巷的猫"));
    }

    @Test
    public void unlockingWithNoPointsIsRefused() throws Exception {
        MainActivity main = startReturning();
        // Spends points one at a time until the count reaches 0, so the unlock below has nothing
        // to spend.
        while (FateSettingManager.getInstance().getCurrentFateNum() > 0) {
            FateSettingManager.getInstance().subtractFateNum();
        }
        Activity card = openLockedCard(main);
        click(card, R.id.lock_box);
        Activity fate = next(card);
        // With zero points the fate screen shows its dialog instead of unlocking.
        StandInScreens.waitFor(() -> fate.findViewById(R.id.fate_dialog).getVisibility() == View.VISIBLE);
        assertTrue(AppRun.screenTexts(fate).contains("为0"));
        // The role stays locked: its status is still 0.
        assertEquals(0, RoleCardManager.getInstance().getRoleCard(2).getRole_status());
        click(fate, R.id.fate_btn);
        assertTrue(fate.isFinishing());
    }

    @Test
    public void unlockingIsFreeForVip() throws Exception {
        // A one-element array lets the anonymous callback pass the order id back to the test.
        String[] order = new String[1];
        QiWuService.getInstance().getRequestAPI(OrderAPI.class).createOrder("vip-pack", "vip", "30", new APICallback<String>() {
            @Override
            public void onSuccess(String data) {
                order[0] = data;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
        StandInScreens.waitFor(() -> order[0] != null);
        // Marks the order paid on the server before the main screen starts, so the guest opens it
        // as vip.
        PaidOrders.markPaid(server, order[0]);
        MainActivity main = startReturning();
        Activity card = openLockedCard(main);
        click(card, R.id.lock_box);
        next(card);
        StandInScreens.waitFor(() -> RoleCardManager.getInstance().getRoleCard(2).getRole_status() == 1);
        // The unlock spent nothing: the count is still the starting 5.
        assertEquals(5, FateSettingManager.getInstance().getCurrentFateNum());
    }
}
