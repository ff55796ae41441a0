/*
 * Runs the ASR -> NLU -> TTS chain on the SessionManager singleton. Its NLU engine is replaced by
 * FakeNLU, and its queue engine by one that synthesizes through FakeTTS but keeps its own audio
 * mapping. setUp registers "tts:hi there" with the shadow media player, so the one synthesized URL
 * is playable. Speech goes in through ShadowSpeechRecognizer. The recorder turns each callback
 * into a string, so a test can compare the full order. tearDown puts the saved engines back
 * because the singleton outlives the test.
 */
package com.dravavio.qiwusession;

import static com.dravavio.qiwusession.QueueTTSPlayEngineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.qiwusession.SessionManager.ACCESS;
import com.dravavio.qiwusession.SessionManager.STEP;
import com.dravavio.registry.RegistryManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The chain ASR -> NLU -> TTS: speech through the platform recognizer, the answer of the
 * understanding step, its text synthesized and played by the media player; and an interceptor
 * that stops the chain after understanding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {

    /**
     * intentData is itself a JSON string. Both messages, TEXT and OTHER, end up in the dialogue
     * list, as the two play events show.
     */
    private static final String ANSWER = "{\"intentData\":\"{}\",\"messages\":["
            + "{\"type\":\"TEXT\",\"text\":\"hi there\"},{\"type\":\"OTHER\",\"text\":\"marker\"}]}";

    /** Answers every query with ANSWER and records what was asked. */
    static class FakeNLU extends QiWuNLUEngine {
        /**
         * One entry per start call, in order, so a test can compare the first and second queries.
         */
        final List<String> queries = new ArrayList<>();
        final List<Map<String, Object>> extras = new ArrayList<>();

        @Override
        public void start(String query, Map<String, Object> extras, OnNLUListener onNLUListener) {
            queries.add(query);
            this.extras.add(extras);
            // Answers inside start, with no thread switch.
            onNLUListener.onUnderstandResult(new Gson().fromJson(ANSWER, ChatMessage.class));
        }
    }

    private final SessionManager sessionManager = SessionManager.getInstance();
    private final FakeNLU nlu = new FakeNLU();
    private final List<String> events = new ArrayList<>();
    private QiWuNLUEngine savedNLU;
    private QueueTTSPlayEngine savedTTS;

    @Before
    public void setUp() {
        // Saved before replacing so tearDown can restore the singleton's own engines.
        savedNLU = sessionManager.qiWuNLUEngine;
        savedTTS = sessionManager.queueTTSPlayEngine;
        sessionManager.qiWuNLUEngine = nlu;
        QueueTTSPlayEngine tts = new QueueTTSPlayEngine();
        tts.ttsActionMapping = new QueueTTSPlayEngineTest.FakeTTS();
        sessionManager.queueTTSPlayEngine = tts;
        // MediaInfo takes a 300 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("tts:hi there"), new ShadowMediaPlayer.MediaInfo(300, 10));
        // speak checks that the recognizer was started with this language.
        RegistryManager.getInstance().put("/QiWu/ASR/Language", "en");
    }

    @After
    public void tearDown() {
        sessionManager.qiWuNLUEngine = savedNLU;
        sessionManager.queueTTSPlayEngine = savedTTS;
    }

    private SessionManager.OnSessionListener recorder() {
        // Only the recorded callbacks are overridden; the rest keep SimpleSessionListener's
        // behaviour.
        return new SessionManager.SimpleSessionListener() {
            @Override
            public void onRecognizeResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, String result) {
                events.add("asr:" + result);
            }

            @Override
            public void onUnderstandResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, ChatMessage chatMessage) {
                events.add("nlu");
            }

            @Override
            public void onUnderstandIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {
                events.add("nlu-intercept:" + access);
            }

            @Override
            public void onIndexDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<com.dravavio.chatapi.Dialogue> dialogueList, int index) {
                events.add("play:" + index);
            }

            @Override
            public void onQueueDialoguePlayComplete(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<com.dravavio.chatapi.Dialogue> dialogueList) {
                // Records the TTS_PLAY step's EXIT entry, which reads "true" when the whole queue
                // has played.
                events.add("played:" + stepDataMap.get(STEP.TTS_PLAY).get(ACCESS.EXIT));
            }
        };
    }

    /** Says the words to the recognizer the ASR engine started. */
    private void speak(String words) {
        // The newest recognizer is the one the ASR engine created when the session began.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        // A single-candidate result list, as the platform delivers it.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void spokenQueryIsUnderstoodAndTheAnswerPlayed() throws Exception {
        sessionManager.setOneshotNLUExtras(java.util.Collections.singletonMap("new_session", "true"));
        // An interceptor that never intercepts lets every step run.
        sessionManager.beginSessionWithASR(recorder(), (step, access, map) -> new SessionManager.InterceptReturn(false));
        // ASR is listening as soon as beginSessionWithASR returns.
        assertTrue(sessionManager.asrEngine.isWorking());
        speak("hello");
        waitFor(() -> events.contains("played:true"));

        // ASR has stopped once its result was handed on.
        assertFalse(sessionManager.asrEngine.isWorking());
        assertEquals(Arrays.asList("hello"), nlu.queries);
        assertEquals("true", nlu.extras.get(0).get("new_session"));
        // Both dialogues are announced, then the queue completes, all after one recognition and
        // one understanding.
        assertEquals(Arrays.asList("asr:hello", "nlu", "play:0", "play:1", "played:true"), events);

        // The one-shot extras went with the first query only.
        sessionManager.beginSessionWithNLU("again", null, null);
        // Running the looper lets the NLU-only session reach FakeNLU. The second query arrives
        // without the one-shot extras.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nlu.extras.get(1).containsKey("new_session"));
    }

    @Test
    public void interceptorAtUnderstandingExitStopsTheChain() throws Exception {
        // Intercepts only at the exit of the understanding step.
        sessionManager.beginSessionWithASR(recorder(), (step, access, map) ->
                new SessionManager.InterceptReturn(step == STEP.NLU && access == ACCESS.EXIT));
        speak("stop here");
        waitFor(() -> events.size() == 2);
        // The wait and extra looper run give any later step time to show up.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        // The intercept replaces onUnderstandResult, so "nlu" is absent, and no playback follows.
        assertEquals(Arrays.asList("asr:stop here", "nlu-intercept:EXIT"), events);
        assertFalse(sessionManager.queueTTSPlayEngine.isWorking());
    }
}
