/*
 * Runs one text-to-speech request at a time and reports the audio URL or an error to an
 * OnTTSListener. The listener field marks the current request: callbacks act only while it still
 * holds the same listener. end() clears that field, cancels the request by its id and tells the
 * old listener why. enable() reads the registry mute flag.
 */
package com.dravavio.qiwusession;

import android.text.TextUtils;

import com.dravavio.qiwuservice.APICallback;
import com.dravavio.qiwuservice.ErrorInfo;
import com.dravavio.qiwuservice.QiWuService;
import com.dravavio.registry.RegistryManager;

/**
 * Turns text into an audio URL through the service. One synthesis at a time: a new start() or
 * stop() ends the one before with an error, so whoever waits on it is released. Main thread.
 */
public class TTSActionMapping {

    private static final String TAG = "TTSActionMapping";

    private OnTTSListener onTTSListener;
    private String requestId;

    /**
     * Off while the app is muted (registry /App/IsMute).
     */
    public boolean enable() {
        return !RegistryManager.getInstance().getBoolean("/App/IsMute", false);
    }

    public void start(String text, final OnTTSListener listener) {
        // Ending first means that even an empty text releases the previous caller with "synthesis
        // replaced" before its own error.
        end("synthesis replaced");
        if (TextUtils.isEmpty(text)) {
            listener.onSynthesisError(new ErrorInfo("nothing to synthesize", null, TAG, null));
            return;
        }
        onTTSListener = listener;
        requestId = QiWuService.getInstance().getRequestAPI(TTSAPI.class).synthesize(text, new APICallback<String>() {
            @Override
            public void onSuccess(String url) {
                // A reply that arrives after stop(), or after a newer start() with another
                // listener, is dropped.
                if (onTTSListener != listener) {
                    return;
                }
                // State is cleared before calling out, so the listener may start the next
                // synthesis from inside this callback.
                onTTSListener = null;
                requestId = null;
                // A successful reply without a URL is turned into an error.
                if (TextUtils.isEmpty(url)) {
                    listener.onSynthesisError(new ErrorInfo("no audio for the text", null, TAG, null));
                } else {
                    listener.onSynthesisResult(url);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (onTTSListener == listener) {
                    onTTSListener = null;
                    requestId = null;
                    listener.onSynthesisError(error);
                }
            }
        });
    }

    public void stop() {
        end("synthesis stopped");
    }

    private void end(String reason) {
        // The listener is taken and cleared before it is called, so a start() made from inside its
        // error callback is not ended again.
        OnTTSListener listener = onTTSListener;
        onTTSListener = null;
        if (requestId != null) {
            QiWuService.getInstance().cancel(requestId);
            requestId = null;
        }
        if (listener != null) {
            listener.onSynthesisError(new ErrorInfo(reason, null, TAG, null));
        }
    }
}
