/*
 * Runs a voice dialogue session on the Android main thread as a chain of three stages: speech
 * recognition, language understanding and queued speech playback. Each stage starts through a
 * begin method that checks it is on the main thread and handles a busy engine, announces the
 * start, lets an optional interceptor stop the stage at its entrance, then starts the engine with
 * a callback. Engine callbacks are posted to the main-thread Handler and go first to a per-call
 * listener, then to each registered listener. A successful result can be intercepted at the stage
 * exit; otherwise it starts the next stage. Each stage records its input and output in a map keyed
 * by step, then by entrance or exit, while the singleton holds the engines, listener set, global
 * interceptor and NLU extras shared by all sessions.
 */
package com.dravavio.qiwusession;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.dravavio.chatapi.ChatMessage;
import com.dravavio.chatapi.Dialogue;
import com.dravavio.qiwuservice.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Eager singleton with a private constructor, so every caller shares one listener set, one global
 * interceptor and one pair of extras maps.
 */
public class SessionManager {
    /**
     * Created when the class is initialized, so the field initializers below also run then, and
     * QiWuVoice must already be able to hand out its engines at that moment.
     */
    private static SessionManager sessionManager = new SessionManager();

    /**
     * Used as the interceptor by the ASR and NLU overloads that take none; the playback overloads
     * pass null instead. Null means no interception.
     */
    OnInterceptListener globalOnInterceptListener;

    /**
     * The engine references are read once, when the singleton is built, and kept; an engine later
     * swapped inside QiWuVoice would not reach this object.
     */
    ASREngine asrEngine = QiWuVoice.getInstance().getASREngine();
    QiWuNLUEngine qiWuNLUEngine = QiWuVoice.getInstance().getQiWuNLUEngine();
    QueueTTSPlayEngine queueTTSPlayEngine = QiWuVoice.getInstance().getQueueTTSPlayEngine();

    Long minimum_response_time = 0l;

    /**
     * Merged into just the next NLU request and then cleared. Guarded by its own monitor because
     * setOneshotNLUExtras may be called from any thread.
     */
    private final Map<String, Object> oneshotNLUExtras = new HashMap<>();
    /**
     * Sent with every NLU request; setNLUExtras only adds or overwrites keys, so a key stays in
     * effect until it is overwritten.
     */
    private final Map<String, Object> nluExtras = new HashMap<>();

    /**
     * Being a Set, registering the same listener twice leaves one entry, by equals.
     */
    final Set<OnSessionListener> onSessionListeners = new CopyOnWriteArraySet<>();

    /**
     * Bound to the main looper, so post() moves engine callbacks, which may arrive on other
     * threads, onto the same thread the begin methods require.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public static SessionManager getInstance() {
        return sessionManager;
    }

    private SessionManager() {

    }

    /**
     * Starts recognition with no per-call listener and with the global interceptor.
     */
    public void beginSessionWithASR() {
        beginSessionWithASR(null);
    }

    public void beginSessionWithASR(OnSessionListener onSessionListener) {
        beginSessionWithASR(onSessionListener, globalOnInterceptListener);
    }

    /**
     * Builds a fresh step map {ASR: {ENTRANCE: placeholder Object}}; the placeholder only marks
     * that recognition was entered, and the recognized text is added under EXIT later.
     */
    public void beginSessionWithASR(OnSessionListener onSessionListener, OnInterceptListener onInterceptListener) {
        beginSessionWithASR(
                putToMap(new LinkedHashMap<STEP, Map<ACCESS, Object>>(),
                        new Pair<STEP, Map<ACCESS, Object>>(STEP.ASR, putToMap(new LinkedHashMap<ACCESS, Object>(), new Pair<ACCESS, Object>(ACCESS.ENTRANCE, new Object())))),
                onSessionListener,
                onInterceptListener
        );
    }

    /**
     * Entry to a full session: the recognition result feeds NLU, whose result feeds playback, and
     * the same per-call listener and interceptor are carried to each stage. stepDataMap must hold
     * an STEP.ASR entry, because the result callback writes into it.
     */
    public void beginSessionWithASR(Map<STEP, Map<ACCESS, Object>> stepDataMap, final OnSessionListener partialOnSessionListener, final OnInterceptListener onInterceptListener) {
        // All dispatch, and iteration of onSessionListeners, happens on the main thread. Engine
        // callbacks are posted back to it, so listeners never run concurrently. A listener that
        // registers or unregisters from inside a callback does not disturb the iteration in
        // progress; the change applies from the next event.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginSessionWithASR must be MainThread");
        }

        // A busy engine makes the call a no-op with only a debug log: no listener callback fires,
        // not even onRecognizeBegin.
        if (asrEngine.isWorking()) {
            Log.d(getClass().getName(), "Can't beginASR,it is running");
            return;
        }

        // onRecognizeBegin fires before the entrance interceptor is asked, so listeners see a
        // begin even for a session that is then intercepted.
        if (partialOnSessionListener != null) {
            partialOnSessionListener.onRecognizeBegin(stepDataMap);
        }
        for (OnSessionListener onSessionListener : onSessionListeners) {
            onSessionListener.onRecognizeBegin(stepDataMap);
        }

        // The interceptor must return a non-null InterceptReturn, as its fields are read directly.
        // When isIntercept is false here, its runnables are not run and recognition starts
        // normally.
        if (onInterceptListener != null) {
            InterceptReturn ir = onInterceptListener.onIntercept(STEP.ASR, ACCESS.ENTRANCE, stepDataMap);
            // Intercept order: nextBeforeRunnable, then onRecognizeIntercept with ENTRANCE to the
            // per-call and registered listeners, then nextAfterRunnable; the engine is never
            // started.
            if (ir.isIntercept) {
                if (ir.nextBeforeRunnable != null) {
                    ir.nextBeforeRunnable.run();
                }
                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onRecognizeIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onRecognizeIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                if (ir.nextAfterRunnable != null) {
                    ir.nextAfterRunnable.run();
                }
                return;
            }
        }

        // Each engine callback posts its work instead of calling listeners directly. Volume,
        // speech begin and end, and partial text only notify listeners; a result or an error ends
        // the stage.
        asrEngine.start(new OnASRListener() {
            @Override
            public void onVolumeChanged(final int volume) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onVolumeChanged(volume);
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onVolumeChanged(volume);
                        }
                    }
                });
            }

            @Override
            public void onSpeechBegin() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onSpeechBegin();
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onSpeechBegin();
                        }
                    }
                });
            }

            @Override
            public void onSpeechEnd() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onSpeechEnd();
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onSpeechEnd();
                        }
                    }
                });
            }

            @Override
            public void onRecognizePartial(final String partial) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onRecognizePartial(partial);
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onRecognizePartial(partial);
                        }
                    }
                });
            }

            @Override
            public void onRecognizeResult(final String result) {
                // Written before posting, on whatever thread the engine calls back on, so the EXIT
                // value is already in the map when the exit interceptor inspects it. Example:
                // result "hello" leaves {ASR: {ENTRANCE: placeholder, EXIT: "hello"}}.
                stepDataMap.get(STEP.ASR).put(ACCESS.EXIT, result);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the entrance check, a non-intercepting exit answer still has its
                        // runnables run, wrapped around the listener calls and the NLU start.
                        if (onInterceptListener != null) {
                            InterceptReturn ir = onInterceptListener.onIntercept(STEP.ASR, ACCESS.EXIT, stepDataMap);
                            if (ir.isIntercept) {
                                onIntercept(ir.nextBeforeRunnable, ir.nextAfterRunnable);
                                return;
                            }
                            onResult(result, ir.nextBeforeRunnable, ir.nextAfterRunnable);
                        } else {
                            onResult(result, null, null);
                        }
                    }
                });
            }

            // Order is nextBeforeRunnable, result to listeners, NLU start, nextAfterRunnable. The
            // NLU begin runs synchronously, so onUnderstandBegin and any NLU entrance intercept
            // happen before nextAfterRunnable runs.
            private void onResult(final String result, Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }
                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onRecognizeResult(stepDataMap, result);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onRecognizeResult(stepDataMap, result);
                }
                // Goes through the query overload, so NLU gets a new step map holding only its NLU
                // entry; the ASR map is not passed on. If the NLU engine is busy, this start is
                // skipped with only a log.
                beginSessionWithNLU(result, partialOnSessionListener, onInterceptListener);
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // Exit intercept: recognition is reported as intercepted at EXIT, and no NLU request
            // is made.
            private void onIntercept(Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }
                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onRecognizeIntercept(ACCESS.EXIT, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onRecognizeIntercept(ACCESS.EXIT, stepDataMap);
                }
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // An error ends the session: the interceptor is not consulted and no later stage
            // starts. The map passed to listeners has no ASR EXIT value.
            @Override
            public void onRecognizeError(final ErrorInfo errorInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onRecognizeError(stepDataMap, errorInfo);
                        }

                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onRecognizeError(stepDataMap, errorInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Understands a typed query directly, with no recognition stage, using the global interceptor.
     */
    public void beginSessionWithNLU(String query) {
        beginSessionWithNLU(query, null);
    }

    public void beginSessionWithNLU(String query, OnSessionListener onSessionListener) {
        beginSessionWithNLU(query, onSessionListener, globalOnInterceptListener);
    }

    public void beginSessionWithNLU(String query, OnSessionListener onSessionListener, OnInterceptListener onInterceptListener) {
        minimum_response_time = System.currentTimeMillis();
        // Builds {NLU: {ENTRANCE: query}}; the map overload later casts ENTRANCE back to String.
        beginSessionWithNLU(
                putToMap(new LinkedHashMap<STEP, Map<ACCESS, Object>>(),
                        new Pair<STEP, Map<ACCESS, Object>>(STEP.NLU, putToMap(new LinkedHashMap<ACCESS, Object>(), new Pair<ACCESS, Object>(ACCESS.ENTRANCE, query)))),
                onSessionListener,
                onInterceptListener
        );
    }

    /**
     * Same map shape as the query overload, but no shorter overload fills in the global
     * interceptor, so callers pass one or null.
     */
    public void beginSessionWithNLUMock(String query, ChatMessage chatMessage, OnSessionListener onSessionListener, OnInterceptListener onInterceptListener) {
        beginSessionWithNLUMock(
                putToMap(new LinkedHashMap<STEP, Map<ACCESS, Object>>(),
                        new Pair<STEP, Map<ACCESS, Object>>(STEP.NLU, putToMap(new LinkedHashMap<ACCESS, Object>(), new Pair<ACCESS, Object>(ACCESS.ENTRANCE, query)))),
                chatMessage,
                onSessionListener,
                onInterceptListener
        );
    }

    // Runs the NLU step through the engine's mock path with the given message.
    public void beginSessionWithNLUMock(Map<STEP, Map<ACCESS, Object>> stepDataMap, ChatMessage chatMessage, final OnSessionListener partialOnSessionListener, final OnInterceptListener onInterceptListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginSessionWithNLU must be MainThread");
        }

        // A busy NLU engine makes this a logged no-op, with no onUnderstandBegin.
        if (qiWuNLUEngine.isWorking()) {
            Log.d(getClass().getName(), "Can't beginNLU,it is running");
            return;
        }

        if (partialOnSessionListener != null) {
            partialOnSessionListener.onUnderstandBegin(stepDataMap);
        }
        for (OnSessionListener onSessionListener : onSessionListeners) {
            onSessionListener.onUnderstandBegin(stepDataMap);
        }

        // Entrance intercept runs nextBeforeRunnable, reports ENTRANCE intercept, runs
        // nextAfterRunnable and sends no request; a non-intercepting answer here has its runnables
        // ignored.
        if (onInterceptListener != null) {
            InterceptReturn ir = onInterceptListener.onIntercept(STEP.NLU, ACCESS.ENTRANCE, stepDataMap);
            if (ir.isIntercept) {
                if (ir.nextBeforeRunnable != null) {
                    ir.nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                if (ir.nextAfterRunnable != null) {
                    ir.nextAfterRunnable.run();
                }
                return;
            }
        }

        // Per-request copy: persistent extras first, then one-shot extras laid over them, so a
        // one-shot key wins. Example: nluExtras {a:1} and one-shot {a:2, b:3} give {a:2, b:3} and
        // leave the one-shot map empty. The copy keeps later setNLUExtras calls from changing a
        // request already sent.
        final Map<String, Object> tempNLUExtras = new HashMap<>(nluExtras);
        // The unlocked emptiness check skips the lock in the common case; it is repeated inside
        // the lock because another thread may change the map between the two checks.
        if (!oneshotNLUExtras.isEmpty()) {
            synchronized (oneshotNLUExtras) {
                if (!oneshotNLUExtras.isEmpty()) {
                    tempNLUExtras.putAll(oneshotNLUExtras);
                    oneshotNLUExtras.clear();
                }
            }
        }

        // ENTRANCE must be a String or the cast throws ClassCastException; the given ChatMessage
        // goes to startMock along with the query and the merged extras.
        qiWuNLUEngine.startMock((String) stepDataMap.get(STEP.NLU).get(ACCESS.ENTRANCE), chatMessage, tempNLUExtras, new OnNLUListener() {
            @Override
            public void onUnderstandResult(final ChatMessage chatMessage) {
                // Stored before posting, so the exit interceptor finds the ChatMessage under NLU
                // EXIT.
                stepDataMap.get(STEP.NLU).put(ACCESS.EXIT, chatMessage);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onInterceptListener != null) {
                            InterceptReturn ir = onInterceptListener.onIntercept(STEP.NLU, ACCESS.EXIT, stepDataMap);
                            if (ir.isIntercept) {
                                onIntercept(ir.nextBeforeRunnable, ir.nextAfterRunnable);
                                return;
                            }
                            onResult(chatMessage, ir.nextBeforeRunnable, ir.nextAfterRunnable);
                        } else {
                            onResult(chatMessage, null, null);
                        }
                    }
                });
            }

            private void onIntercept(Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandIntercept(ACCESS.EXIT, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandIntercept(ACCESS.EXIT, stepDataMap);
                }
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // A mock result continues into playback the same way a live one does: listeners first,
            // then beginQueueTTSPlay, between the before and after runnables.
            private void onResult(final ChatMessage chatMessage, Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandResult(stepDataMap, chatMessage);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandResult(stepDataMap, chatMessage);
                }
                // The message overload builds a new map {TTS_PLAY: {ENTRANCE: chatMessage}}, so
                // playback does not see the NLU map, and it passes the interceptor on explicitly.
                beginQueueTTSPlay(chatMessage, partialOnSessionListener, onInterceptListener);
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // Errors notify listeners and end the chain: no exit interceptor call and no playback.
            @Override
            public void onUnderstandError(final ErrorInfo errorInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onUnderstandError(stepDataMap, errorInfo);
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onUnderstandError(stepDataMap, errorInfo);
                        }
                    }
                });
            }
        });
    }


    /**
     * Map form of the live NLU stage. stepDataMap must hold a STEP.NLU entry whose ENTRANCE is the
     * query String. Checks, interception and extras handling match beginSessionWithNLUMock, but
     * the engine's live start path is used.
     */
    public void beginSessionWithNLU(Map<STEP, Map<ACCESS, Object>> stepDataMap, final OnSessionListener partialOnSessionListener, final OnInterceptListener onInterceptListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginSessionWithNLU must be MainThread");
        }

        if (qiWuNLUEngine.isWorking()) {
            Log.d(getClass().getName(), "Can't beginNLU,it is running");
            return;
        }

        if (partialOnSessionListener != null) {
            partialOnSessionListener.onUnderstandBegin(stepDataMap);
        }
        for (OnSessionListener onSessionListener : onSessionListeners) {
            onSessionListener.onUnderstandBegin(stepDataMap);
        }

        // Entrance intercept runs the before runnable, reports ENTRANCE, runs the after runnable
        // and sends no request; a non-intercepting answer has its runnables ignored.
        if (onInterceptListener != null) {
            InterceptReturn ir = onInterceptListener.onIntercept(STEP.NLU, ACCESS.ENTRANCE, stepDataMap);
            if (ir.isIntercept) {
                if (ir.nextBeforeRunnable != null) {
                    ir.nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                if (ir.nextAfterRunnable != null) {
                    ir.nextAfterRunnable.run();
                }
                return;
            }
        }

        // One-shot extras are consumed by whichever NLU request, live or mock, starts first after
        // they are set.
        final Map<String, Object> tempNLUExtras = new HashMap<>(nluExtras);
        if (!oneshotNLUExtras.isEmpty()) {
            synchronized (oneshotNLUExtras) {
                if (!oneshotNLUExtras.isEmpty()) {
                    tempNLUExtras.putAll(oneshotNLUExtras);
                    oneshotNLUExtras.clear();
                }
            }
        }

        // Result and error callbacks arrive on the engine's thread and are posted to the main
        // thread before any listener or interceptor runs.
        qiWuNLUEngine.start((String) stepDataMap.get(STEP.NLU).get(ACCESS.ENTRANCE), tempNLUExtras, new OnNLUListener() {
            @Override
            public void onUnderstandResult(final ChatMessage chatMessage) {
                // Stored before posting, so an exit interceptor can read or replace the
                // ChatMessage under NLU EXIT; the listeners and playback still receive the
                // callback's own chatMessage.
                stepDataMap.get(STEP.NLU).put(ACCESS.EXIT, chatMessage);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onInterceptListener != null) {
                            InterceptReturn ir = onInterceptListener.onIntercept(STEP.NLU, ACCESS.EXIT, stepDataMap);
                            if (ir.isIntercept) {
                                onIntercept(ir.nextBeforeRunnable, ir.nextAfterRunnable);
                                return;
                            }
                            onResult(chatMessage, ir.nextBeforeRunnable, ir.nextAfterRunnable);
                        } else {
                            onResult(chatMessage, null, null);
                        }
                    }
                });
            }

            private void onIntercept(Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandIntercept(ACCESS.EXIT, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandIntercept(ACCESS.EXIT, stepDataMap);
                }
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // Order is before runnable, onUnderstandResult to listeners, playback start, after
            // runnable; playback's begin and entrance callbacks therefore run before
            // nextAfterRunnable.
            private void onResult(final ChatMessage chatMessage, Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onUnderstandResult(stepDataMap, chatMessage);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onUnderstandResult(stepDataMap, chatMessage);
                }
                System.currentTimeMillis();
                minimum_response_time.longValue();
                // If playback is already running, this call reports it incomplete and stops it
                // before the new reply starts.
                beginQueueTTSPlay(chatMessage, partialOnSessionListener, onInterceptListener);
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            @Override
            public void onUnderstandError(final ErrorInfo errorInfo) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onUnderstandError(stepDataMap, errorInfo);
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onUnderstandError(stepDataMap, errorInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Accumulates across calls until the next NLU start consumes them all; a later call with the
     * same key overwrites the earlier value.
     */
    public void setOneshotNLUExtras(Map<String, ?> nluExtras) {
        synchronized (oneshotNLUExtras) {
            oneshotNLUExtras.putAll(nluExtras);
        }
    }

    /**
     * Keys are only added or overwritten, never removed, and apply to every later NLU request.
     */
    public void setNLUExtras(Map<String, ?> nluExtras) {
        this.nluExtras.putAll(nluExtras);
    }

    /**
     * Plays a reply directly, with no recognition or understanding stage and no interceptor.
     */
    public void beginQueueTTSPlay(ChatMessage chatMessage) {
        beginQueueTTSPlay(chatMessage, null);
    }

    public void beginQueueTTSPlay(ChatMessage chatMessage, OnSessionListener onSessionListener) {
        beginQueueTTSPlay(chatMessage, onSessionListener, null);
    }

    /**
     * Passes no default, so globalOnInterceptListener is not applied to direct playback; builds
     * {TTS_PLAY: {ENTRANCE: chatMessage}}.
     */
    public void beginQueueTTSPlay(ChatMessage chatMessage, OnSessionListener onSessionListener, OnInterceptListener onInterceptListener) {
        beginQueueTTSPlay(
                putToMap(new LinkedHashMap<STEP, Map<ACCESS, Object>>(),
                        new Pair<STEP, Map<ACCESS, Object>>(STEP.TTS_PLAY, putToMap(new LinkedHashMap<ACCESS, Object>(), new Pair<ACCESS, Object>(ACCESS.ENTRANCE, chatMessage)))),
                onSessionListener,
                onInterceptListener
        );
    }

    /**
     * Unlike the other stages, a busy engine is preempted rather than left running: the current
     * queue is reported incomplete at its play index and stopped, then the new queue proceeds.
     */
    public void beginQueueTTSPlay(Map<STEP, Map<ACCESS, Object>> stepDataMap, final OnSessionListener partialOnSessionListener, final OnInterceptListener onInterceptListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("beginQueueTTSPlay must be MainThread");
        }

        int playIndex;
        if (queueTTSPlayEngine.isWorking()) {
            // Read before stop(), so it reflects where the old queue had reached.
            playIndex = queueTTSPlayEngine.getPlayIndex();

            if (partialOnSessionListener != null) {
                partialOnSessionListener.onQueueDialoguePlayIncomplete(playIndex);
            }
            for (OnSessionListener onSessionListener : onSessionListeners) {
                onSessionListener.onQueueDialoguePlayIncomplete(playIndex);
            }

            queueTTSPlayEngine.stop();
        }

        // ENTRANCE must be a ChatMessage; its message list is both the playback source and the
        // list handed to every playback callback.
        final List<Dialogue> dialogueList = ((ChatMessage) stepDataMap.get(STEP.TTS_PLAY).get(ACCESS.ENTRANCE)).getMessages();

        // Fires before the entrance interceptor, so an intercepted playback still reports begin;
        // any earlier playback has already been stopped by now.
        if (partialOnSessionListener != null) {
            partialOnSessionListener.onQueueDialoguePlayBegin(stepDataMap, dialogueList);
        }
        for (OnSessionListener onSessionListener : onSessionListeners) {
            onSessionListener.onQueueDialoguePlayBegin(stepDataMap, dialogueList);
        }

        if (onInterceptListener != null) {
            InterceptReturn ir = onInterceptListener.onIntercept(STEP.TTS_PLAY, ACCESS.ENTRANCE, stepDataMap);
            if (ir.isIntercept) {
                if (ir.nextBeforeRunnable != null) {
                    ir.nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onQueueDialoguePlayIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onQueueDialoguePlayIntercept(ACCESS.ENTRANCE, stepDataMap);
                }
                if (ir.nextAfterRunnable != null) {
                    ir.nextAfterRunnable.run();
                }
                return;
            }
        }

        // One pair per dialogue in list order, so a position in ttsList matches the same position
        // in dialogueList.
        List<Pair<Integer, String>> ttsList = new ArrayList<>();

        for (Dialogue dialogue : dialogueList) {
            // Type: an OTHER dialogue gets TTS_TYPE_NONE; otherwise a non-empty voice URL gives
            // TTS_TYPE_URL, else TTS_TYPE_TEXT. The payload is the URL when non-empty, else the
            // text, whatever the type. Example: empty URL with text "hi" gives (TTS_TYPE_TEXT,
            // "hi"); an OTHER dialogue with a URL gives (TTS_TYPE_NONE, that URL).
            // TextUtils.isEmpty treats null like "".
            ttsList.add(new Pair<Integer, String>(
                    (Dialogue.OTHER.equals(dialogue.getType()) ? QueueTTSPlayEngine.TTS_TYPE_NONE : (!TextUtils.isEmpty(dialogue.getTextVoiceUrl()) ? QueueTTSPlayEngine.TTS_TYPE_URL : QueueTTSPlayEngine.TTS_TYPE_TEXT)),
                    !TextUtils.isEmpty(dialogue.getTextVoiceUrl()) ? dialogue.getTextVoiceUrl() : dialogue.getText()
            ));
        }

        queueTTSPlayEngine.start(ttsList, new OnQueueTTSPlayListener() {
            @Override
            public void onIndexTTSPlayBegin(final int index, int count, String ttsText) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (partialOnSessionListener != null) {
                            partialOnSessionListener.onIndexDialoguePlayBegin(stepDataMap, dialogueList, index);
                        }
                        for (OnSessionListener onSessionListener : onSessionListeners) {
                            onSessionListener.onIndexDialoguePlayBegin(stepDataMap, dialogueList, index);
                        }
                    }
                });
            }

            @Override
            public void onQueueTTSPlayComplete() {
                // Boolean true is the only value stored as playback EXIT, written before posting
                // so the exit interceptor sees it.
                stepDataMap.get(STEP.TTS_PLAY).put(ACCESS.EXIT, true);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onInterceptListener != null) {
                            InterceptReturn ir = onInterceptListener.onIntercept(STEP.TTS_PLAY, ACCESS.EXIT, stepDataMap);
                            if (ir.isIntercept) {
                                onIntercept(ir.nextBeforeRunnable, ir.nextAfterRunnable);
                                return;
                            }
                            onResult(ir.nextBeforeRunnable, ir.nextAfterRunnable);
                        } else {
                            onResult(null, null);
                        }
                    }
                });
            }

            // Exit intercept of playback: reports EXIT intercept in place of
            // onQueueDialoguePlayComplete.
            void onIntercept(Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onQueueDialoguePlayIntercept(ACCESS.EXIT, stepDataMap);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onQueueDialoguePlayIntercept(ACCESS.EXIT, stepDataMap);
                }
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }

            // Last stage: reports completion between the runnables and starts nothing further.
            void onResult(Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
                if (nextBeforeRunnable != null) {
                    nextBeforeRunnable.run();
                }

                if (partialOnSessionListener != null) {
                    partialOnSessionListener.onQueueDialoguePlayComplete(stepDataMap, dialogueList);
                }
                for (OnSessionListener onSessionListener : onSessionListeners) {
                    onSessionListener.onQueueDialoguePlayComplete(stepDataMap, dialogueList);
                }
                if (nextAfterRunnable != null) {
                    nextAfterRunnable.run();
                }
            }
        });
    }

    /**
     * Listeners here receive callbacks from every session, each time after that session's per-call
     * listener.
     */
    public void registerOnSessionListener(OnSessionListener onSessionListener) {
        onSessionListeners.add(onSessionListener);
    }

    public void unregisterOnSessionListener(OnSessionListener onSessionListener) {
        onSessionListeners.remove(onSessionListener);
    }

    /**
     * Null turns off interception for the overloads that default to this listener.
     */
    public void setGlobalOnInterceptListener(OnInterceptListener onInterceptListener) {
        this.globalOnInterceptListener = onInterceptListener;
    }

    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new ArrayList<>(map.entrySet()).get(0);
    }

    /**
     * Adds each non-null pair in argument order and returns the same map for chaining; with a
     * LinkedHashMap, insertion order is kept. Null or empty varargs return the map unchanged.
     */
    private <K, V> Map<K, V> putToMap(Map<K, V> map, Pair<K, V>... pairs) {
        if (pairs == null || pairs.length == 0) {
            return map;
        }

        for (Pair<K, V> pair : pairs) {
            if (pair == null) {
                continue;
            }

            map.put(pair.first, pair.second);
        }

        return map;
    }

    /**
     * Handler.post always enqueues, so the runnable runs later on the main looper even when called
     * from the main thread; listener calls never run inside the engine's own callback.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Keys of the outer step map. Per step, ENTRANCE and EXIT hold: ASR a placeholder Object and
     * the recognized String; NLU the query String and a ChatMessage; TTS_PLAY a ChatMessage and
     * Boolean true.
     */
    public enum STEP {
        ASR,
        NLU,
        TTS_PLAY
    }

    /**
     * ENTRANCE holds a stage's input and is set when its map is built; EXIT holds its output and
     * is set only when the engine reports success.
     */
    public enum ACCESS {
        ENTRANCE,
        EXIT
    }

    /**
     * Every callback runs on the main thread. Within a stage, Begin comes first, then progress
     * callbacks, then a Result or Complete, an Error or an Intercept. The per-call listener is
     * always told before the registered ones.
     */
    public interface OnSessionListener {
        void onRecognizeBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap);

        void onVolumeChanged(int volume);

        void onSpeechBegin();

        void onSpeechEnd();

        void onRecognizePartial(String partial);

        /**
         * stepDataMap already holds result under ASR EXIT.
         */
        void onRecognizeResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, String result);

        void onRecognizeError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo);

        /**
         * access tells whether the stage was stopped before its engine ran (ENTRANCE) or after it
         * produced a result (EXIT).
         */
        void onRecognizeIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap);

        void onUnderstandBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap);

        void onUnderstandResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, ChatMessage chatMessage);

        void onUnderstandError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo);

        void onUnderstandIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap);

        void onQueueDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList);

        void onIndexDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList, int index);

        void onQueueDialoguePlayComplete(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList);

        /**
         * Fired when a new playback preempts a running one; playIndex is the engine's index at
         * that moment.
         */
        void onQueueDialoguePlayIncomplete(int playIndex);

        void onQueueDialoguePlayIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap);
    }

    /**
     * No-op implementation, so a caller overrides only the callbacks it needs.
     */
    public static class SimpleSessionListener implements OnSessionListener {

        @Override
        public void onRecognizeBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap) {

        }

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
        public void onRecognizeResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, String result) {

        }

        @Override
        public void onRecognizeError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo) {

        }

        @Override
        public void onRecognizeIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {

        }


        @Override
        public void onUnderstandBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap) {

        }


        @Override
        public void onUnderstandResult(Map<STEP, Map<ACCESS, Object>> stepDataMap, ChatMessage chatMessage) {

        }

        @Override
        public void onUnderstandError(Map<STEP, Map<ACCESS, Object>> stepDataMap, ErrorInfo errorInfo) {

        }

        @Override
        public void onUnderstandIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {

        }

        @Override
        public void onQueueDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {

        }

        @Override
        public void onIndexDialoguePlayBegin(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList, int index) {

        }

        @Override
        public void onQueueDialoguePlayComplete(Map<STEP, Map<ACCESS, Object>> stepDataMap, List<Dialogue> dialogueList) {

        }

        @Override
        public void onQueueDialoguePlayIntercept(ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap) {

        }

        @Override
        public void onQueueDialoguePlayIncomplete(int playIndex) {

        }
    }

    /**
     * An interceptor's answer. The fields are private, but SessionManager can read them as the
     * enclosing class.
     */
    public static class InterceptReturn {
        private boolean isIntercept = false;

        private Runnable nextBeforeRunnable;
        private Runnable nextAfterRunnable;

        /**
         * Equivalent to passing null for both runnables.
         */
        public InterceptReturn(boolean isIntercept) {
            this.isIntercept = isIntercept;
        }

        /**
         * nextBeforeRunnable runs before the listener calls; nextAfterRunnable runs after them,
         * and after the next stage has started when an exit check lets the result pass.
         */
        public InterceptReturn(boolean isIntercept, Runnable nextBeforeRunnable, Runnable nextAfterRunnable) {
            this.isIntercept = isIntercept;
            this.nextBeforeRunnable = nextBeforeRunnable;
            this.nextAfterRunnable = nextAfterRunnable;
        }
    }

    /**
     * Called on the main thread at each stage's entrance, after its Begin callback, and at its
     * exit after a successful engine result; the map it receives is the live, mutable one the
     * stage and listeners use.
     */
    public interface OnInterceptListener {
        InterceptReturn onIntercept(STEP step, ACCESS access, Map<STEP, Map<ACCESS, Object>> stepDataMap);
    }

}
