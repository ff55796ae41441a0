/*
 * Drives QueueTTSPlayEngine with fakes so the test decides when each item ends. FakeTTS returns
 * "tts:" plus the text at once. FakeAudio records every prepared URL and holds its listener until
 * finish() is called, since its start() does nothing. newEngine swaps both mappings into the
 * engine's fields before start. waitFor polls while advancing the main looper, and the listener
 * records begun indices and completion count.
 */
package com.dravavio.qiwusession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The reply queue: items in order (text synthesized, URL as is, NONE announced but not played),
 * next() cuts the current item short, stop() ends the queue without its completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueTTSPlayEngineTest {

    /**
     * Fails the test after 5 s. idleFor advances the looper clock 20 ms per pass, so delayed posts
     * also run.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Synthesizes "text" into "tts:text". */
    static class FakeTTS extends TTSActionMapping {
        @Override
        public boolean enable() {
            return true;
        }

        @Override
        public void start(String text, OnTTSListener listener) {
            // Calls back inside start, so synthesis has finished before start returns.
            listener.onSynthesisResult("tts:" + text);
        }
    }

    /** Records what is played; an item ends when the test calls finish(). */
    static class FakeAudio extends AudioPlayActionMapping {
        /**
         * In prepare order; text items appear with the "tts:" prefix FakeTTS gives them.
         */
        final List<String> played = new ArrayList<>();
        /**
         * Non-null while an item is playing; tests poll on it to see that the engine reached the
         * player.
         */
        OnPlayListener current;

        @Override
        public void prepare(String url, OnPlayListener listener) {
            played.add(url);
            current = listener;
            // Reports a 1000 ms duration and readiness at once. Playback only ends when the test
            // calls finish.
            listener.onPrepared(1000);
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
            // Cleared so a test can tell the engine stopped the player.
            current = null;
        }

        void finish() {
            OnPlayListener listener = current;
            // Cleared before the callback, so a next item prepared inside onPlayComplete keeps its
            // own listener.
            current = null;
            listener.onPlayComplete();
        }
    }

    private final FakeAudio audio = new FakeAudio();
    /**
     * Guarded by its own monitor in the listener, since callbacks may not come on the test thread.
     */
    private final List<Integer> begun = new ArrayList<>();
    private final AtomicInteger completed = new AtomicInteger();

    private QueueTTSPlayEngine newEngine() {
        QueueTTSPlayEngine engine = new QueueTTSPlayEngine();
        engine.ttsActionMapping = new FakeTTS();
        engine.audioPlayActionMapping = audio;
        return engine;
    }

    private OnQueueTTSPlayListener listener() {
        return new OnQueueTTSPlayListener() {
            @Override
            public void onIndexTTSPlayBegin(int index, int ttsType, String urlOrText) {
                synchronized (begun) {
                    begun.add(index);
                }
            }

            @Override
            public void onQueueTTSPlayComplete() {
                completed.incrementAndGet();
            }
        };
    }

    @Test
    public void playsInOrderAndNextSkipsTheCurrentItem() throws Exception {
        QueueTTSPlayEngine engine = newEngine();
        // Items are text, NONE, URL, text; the NONE item is announced but never prepared.
        engine.start(Arrays.asList(
                new Pair<>(QueueTTSPlayEngine.TTS_TYPE_TEXT, "a"),
                new Pair<>(QueueTTSPlayEngine.TTS_TYPE_NONE, "marker"),
                new Pair<>(QueueTTSPlayEngine.TTS_TYPE_URL, "http://u/1.mp3"),
                new Pair<>(QueueTTSPlayEngine.TTS_TYPE_TEXT, "b")), listener());

        waitFor(() -> audio.current != null);
        assertEquals(0, engine.getPlayIndex());
        audio.finish();
        // After item 0 ends, the NONE item 1 is skipped by the player. The second prepared entry
        // is the URL item.
        waitFor(() -> audio.played.size() == 2 && audio.current != null);
        // Cuts the URL item short with no finish(); the engine moves on to "tts:b".
        engine.next();
        waitFor(() -> audio.played.size() == 3 && audio.current != null);
        audio.finish();
        waitFor(() -> completed.get() == 1);

        assertEquals(Arrays.asList("tts:a", "http://u/1.mp3", "tts:b"), audio.played);
        // Index 1 appears although nothing was played for it.
        assertEquals(Arrays.asList(0, 1, 2, 3), begun);
        assertFalse(engine.isWorking());
    }

    @Test
    public void stopEndsTheQueueWithoutCompletion() throws Exception {
        QueueTTSPlayEngine engine = newEngine();
        // Each plain string is queued as a text item, as the "tts:a" entry shows.
        engine.startByText(Arrays.asList("a", "b", "c"), listener());
        waitFor(() -> audio.current != null);

        engine.stop();
        // Already false when stop returns, before the looper has run.
        assertFalse(engine.isWorking());
        waitFor(() -> audio.current == null);
        // Extra time and a looper run give any later item or completion a chance to appear; none
        // does.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("tts:a"), audio.played);
        assertEquals(Arrays.asList(0), begun);
        assertEquals(0, completed.get());
    }
}
