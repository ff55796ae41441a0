/*
 * Keeps a platform SpeechRecognizer listening in repeated rounds and notifies registered listeners
 * when the heard text contains the app's label. listen() opens a round only when the engine is
 * started, not paused, has a listener and has no open round; finish() closes each round, after
 * which results or a silence error open the next. ASREngine calls pause() and resume(), which
 * cancel or restart the round; removing the last listener also cancels it. Listeners are notified
 * from a copy of the set, so they may register or unregister during a callback.
 */
package com.dravavio.qiwusession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.blankj.utilcode.util.Utils;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.registry.RegistryManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Listens for the wake word, the app's name, through the platform's SpeechRecognizer. Once started
 * it listens round after round while a listener is registered, and gives the microphone to the
 * ASR engine while that runs. A recognizer failure other than silence stops it. Main thread only.
 */
public class WakeupEngine {

    private static final String TAG = "WakeupEngine";

    /**
     * Insertion-ordered, so listeners are notified in registration order and a repeated
     * registration is kept once.
     */
    private final Set<OnWakeUpListener> onWakeUpListeners = new LinkedHashSet<>();
    /**
     * Set by start() and cleared only by a recognizer error other than silence.
     */
    private boolean working;
    /**
     * True while ASREngine holds the microphone.
     */
    private boolean paused;
    /**
     * The recognizer of the open round; non-null means a round is running, and callbacks compare
     * themselves with it.
     */
    private SpeechRecognizer speechRecognizer;

    WakeupEngine() {
    }

    public boolean isWorking() {
        return working;
    }

    public void start() {
        working = true;
        listen();
    }

    public void registerOnWakeupListener(OnWakeUpListener onWakeUpListener) {
        onWakeUpListeners.add(onWakeUpListener);
        // Registering can open the first round if start() has already been called.
        listen();
    }

    public void unregisterOnWakeupListener(OnWakeUpListener onWakeUpListener) {
        onWakeUpListeners.remove(onWakeUpListener);
        // Only the last removal cancels the open round; working stays true, so a later
        // registration resumes listening.
        if (onWakeUpListeners.isEmpty()) {
            cancel();
        }
    }

    void pause() {
        paused = true;
        // Cancels the open round so the microphone is free before ASREngine creates its own
        // recognizer.
        cancel();
    }

    void resume() {
        paused = false;
        listen();
    }

    private void cancel() {
        SpeechRecognizer recognizer = speechRecognizer;
        if (recognizer != null) {
            // Cleared first so that any callback from the cancelled recognizer fails finish()'s
            // check and opens no new round.
            speechRecognizer = null;
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    private void listen() {
        // Each guard blocks a round: not started, ASR running, nobody to notify, or a round
        // already open. Repeated calls therefore never create a second recognizer.
        if (!working || paused || onWakeUpListeners.isEmpty() || speechRecognizer != null) {
            return;
        }
        Context context = Utils.getApp();
        // The wake word is the app label with whitespace removed and lower-cased, read again each
        // round; a label "My App" gives "myapp".
        final String wakeWord = normalize(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer = recognizer;
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                // finish() closes the round before listen() runs; otherwise listen() would return
                // early because speechRecognizer is non-null.
                if (!finish(recognizer)) {
                    return;
                }
                String heard = ASREngine.firstResult(results);
                // Substring match on normalized text: heard "hey My App" becomes "heymyapp", which
                // contains "myapp". An empty label never matches.
                if (!wakeWord.isEmpty() && normalize(heard).contains(wakeWord)) {
                    for (OnWakeUpListener onWakeUpListener : new LinkedHashSet<>(onWakeUpListeners)) {
                        onWakeUpListener.onWakeResult(heard);
                    }
                }
                // The next round starts whether or not the wake word was heard.
                listen();
            }

            @Override
            public void onError(int error) {
                if (!finish(recognizer)) {
                    return;
                }
                // No match and speech timeout count as silence and just open another round.
                if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    listen();
                    return;
                }
                // Other errors stop wake-up until start() is called again and are reported to each
                // listener.
                working = false;
                ErrorInfo errorInfo = new ErrorInfo("wake-up listening failed", String.valueOf(error), TAG, null);
                for (OnWakeUpListener onWakeUpListener : new LinkedHashSet<>(onWakeUpListeners)) {
                    onWakeUpListener.onWakeError(errorInfo);
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Same language setting as ASREngine; partial results are not requested here.
        String language = RegistryManager.getInstance().get("/QiWu/ASR/Language");
        if (language != null && !language.isEmpty()) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        recognizer.startListening(intent);
    }

    private boolean finish(SpeechRecognizer recognizer) {
        if (recognizer != speechRecognizer) {
            return false;
        }
        speechRecognizer = null;
        // Unlike ASREngine's finish, this only closes the round; the caller decides whether to
        // listen again.
        recognizer.destroy();
        return true;
    }

    private static String normalize(String text) {
        // Removes all whitespace and lower-cases with Locale.ROOT, so matching does not depend on
        // the device locale.
        return text.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }
}
