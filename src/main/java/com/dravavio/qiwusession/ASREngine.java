/*
 * Runs one speech recognition at a time on a new platform SpeechRecognizer and forwards its events
 * to an OnASRListener. start() pauses the wake-up engine, creates the recognizer and stores it in
 * speechRecognizer. Every callback compares its own recognizer with that field, so events from a
 * recognizer that has already ended are dropped. finish() is the single place that clears the
 * field, destroys the recognizer and resumes wake-up, and its true result decides who reports the
 * end. WakeupEngine also uses firstResult() to pick the top hypothesis.
 */
package com.dravavio.qiwusession;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.registry.RegistryManager;

import java.util.ArrayList;

/**
 * Speech recognition through the platform's SpeechRecognizer, in the language of registry
 * /QiWu/ASR/Language. One recognition at a time; the wake-up engine yields the microphone while
 * it runs. Call on the main thread.
 */
public class ASREngine {

    private static final String TAG = "ASREngine";

    private final WakeupEngine wakeupEngine;
    /**
     * Non-null only while a recognition is open. The listener callbacks check their own recognizer
     * against it to tell whether they are current.
     */
    private SpeechRecognizer speechRecognizer;

    ASREngine(WakeupEngine wakeupEngine) {
        this.wakeupEngine = wakeupEngine;
    }

    public boolean isWorking() {
        return speechRecognizer != null;
    }

    /**
     * Ends with exactly one onRecognizeResult or onRecognizeError, unless stop() is called first.
     */
    public void start(final OnASRListener onASRListener) {
        // A second start while busy reports ERROR_RECOGNIZER_BUSY to the new caller and leaves the
        // running recognition untouched.
        if (isWorking()) {
            onASRListener.onRecognizeError(new ErrorInfo("ASR is running", String.valueOf(SpeechRecognizer.ERROR_RECOGNIZER_BUSY), TAG, null));
            return;
        }
        // Pausing comes before creating the recognizer so that wake-up's own recognizer gives up
        // the microphone; finish() resumes it.
        wakeupEngine.pause();
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(Utils.getApp());
        speechRecognizer = recognizer;
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                // Callbacks from a recognizer that stop() or an earlier end already cleared are
                // ignored.
                if (recognizer == speechRecognizer) {
                    onASRListener.onSpeechBegin();
                }
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Maps rmsdB linearly onto 0..100 and clamps it: -2 gives 0, 4 gives
                // (6*100/12)=50, 10 gives 100, and 13 still gives 100.
                if (recognizer == speechRecognizer) {
                    // The platform reports about -2..10 dB.
                    onASRListener.onVolumeChanged(Math.max(0, Math.min(100, Math.round((rmsdB + 2) * 100 / 12))));
                }
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                if (recognizer == speechRecognizer) {
                    onASRListener.onSpeechEnd();
                }
            }

            @Override
            public void onError(int error) {
                // finish() is true only for the current recognizer, so a late error after stop()
                // or after a result reports nothing and resumes wake-up no second time.
                if (finish(recognizer)) {
                    onASRListener.onRecognizeError(new ErrorInfo("speech recognition failed", String.valueOf(error), TAG, null));
                }
            }

            @Override
            public void onResults(Bundle results) {
                // The recognition is cleared before the listener runs, so the listener may call
                // start() again from inside onRecognizeResult.
                if (finish(recognizer)) {
                    onASRListener.onRecognizeResult(firstResult(results));
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                String partial = firstResult(partialResults);
                // Partial results do not end the recognition, and empty ones are not forwarded.
                if (recognizer == speechRecognizer && !partial.isEmpty()) {
                    onASRListener.onRecognizePartial(partial);
                }
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Partial results are requested so that onRecognizePartial can fire while the user is
        // still speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // The language extra is set only for a non-empty registry value; otherwise the intent
        // carries none.
        String language = RegistryManager.getInstance().get("/QiWu/ASR/Language");
        if (!TextUtils.isEmpty(language)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        recognizer.startListening(intent);
    }

    /**
     * Ends listening; what was heard so far is still recognized and reported.
     */
    public void sub() {
        if (speechRecognizer != null) {
            // The recognizer stays set here; the end still arrives through onResults or onError
            // and passes through finish().
            speechRecognizer.stopListening();
        }
    }

    /**
     * Cancels the recognition without a result.
     */
    public void stop() {
        SpeechRecognizer recognizer = speechRecognizer;
        if (recognizer != null) {
            recognizer.cancel();
            // Ending here rather than in a callback means neither onRecognizeResult nor
            // onRecognizeError follows, since any late callback fails the identity check.
            finish(recognizer);
        }
    }

    private boolean finish(SpeechRecognizer recognizer) {
        // Only the recognizer currently held may end the recognition, so each recognition ends at
        // most once.
        if (recognizer != speechRecognizer) {
            return false;
        }
        // Cleared before wake-up resumes, so isWorking() is already false when wake-up listens
        // again.
        speechRecognizer = null;
        recognizer.destroy();
        wakeupEngine.resume();
        return true;
    }

    static String firstResult(Bundle results) {
        // Gives the top hypothesis, or "" for a null bundle, a missing or empty list, or a null
        // first entry, so callers never receive null.
        ArrayList<String> list = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return list == null || list.isEmpty() || list.get(0) == null ? "" : list.get(0);
    }
}
