/*
 * Shows the wake-up engine and the ASR engine sharing the platform recognizer, with speech
 * injected through ShadowSpeechRecognizer. The wake engine reports "hi" plus the app label and
 * ignores the other phrase. ASR start destroys the wake engine's recognizer, and ASR stop leaves a
 * new live recognizer in place. A permission error reaches onWakeError and stops the wake engine,
 * and resume after it creates no recognizer.
 */
package com.dravavio.qiwusession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.dravavio.qiwuservice.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wake word is the app's name; other speech is ignored; ASR takes the microphone from the
 * wake-up engine and gives it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakeupEngineTest {

    private static void hear(SpeechRecognizer recognizer, String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void wakesOnTheAppNameAndYieldsToASR() {
        WakeupEngine wakeupEngine = new WakeupEngine();
        // The ASR engine is given the wake engine so it can take the microphone from it and hand
        // it back.
        ASREngine asrEngine = new ASREngine(wakeupEngine);
        final List<String> woken = new ArrayList<>();
        wakeupEngine.registerOnWakeupListener(new OnWakeUpListener() {
            @Override
            public void onWakeResult(String data) {
                woken.add(data);
            }

            @Override
            public void onWakeError(ErrorInfo errorInfo) {
                woken.add("error");
            }
        });
        wakeupEngine.start();

        // Not reported: nothing is added to woken.
        hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), "what time is it");
        Application app = RuntimeEnvironment.getApplication();
        // The label comes from the package manager, as the wake engine sees it.
        String greeting = "hi " + app.getApplicationInfo().loadLabel(app.getPackageManager());
        hear(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), greeting);
        // The whole recognized phrase is reported, not just the label.
        assertEquals(Arrays.asList(greeting), woken);

        // The recognizer the wake engine is listening on right now.
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        asrEngine.start(new SimpleASR());
        assertTrue(shadowOf(listening).isDestroyed());
        SpeechRecognizer asr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        asrEngine.stop();
        assertFalse(asrEngine.isWorking());
        // After ASR stops, a newer recognizer exists, so listening for the wake word resumed on a
        // fresh instance.
        assertNotSame(asr, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertFalse(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());

        // A permission error on the wake recognizer goes to onWakeError and leaves the engine not
        // working.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertEquals("error", woken.get(1));
        assertFalse(wakeupEngine.isWorking());
        SpeechRecognizer last = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        wakeupEngine.resume();
        // resume after that error created no new recognizer.
        assertSame(last, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    /**
     * No-op listener, needed only because ASR start takes one.
     */
    static class SimpleASR implements OnASRListener {
        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onSpeechBegin() {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onRecognizePartial(String partial) {
        }

        @Override
        public void onRecognizeResult(String result) {
        }

        @Override
        public void onRecognizeError(ErrorInfo errorInfo) {
        }
    }
}
