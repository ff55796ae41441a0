/*
 * Plays a list of items (audio URLs, text to synthesize into audio, or placeholders to skip) one
 * after another on a worker thread, while every synthesis and player call is posted to the main
 * thread. The worker blocks on a latch until each call reports back. Each queue gets a worker
 * registered in threadMap under a new id. stop() removes that entry and interrupts it, next()
 * interrupts only the current item, and switchNextPlayIndex() sets a pending index before
 * interrupting. The worker checks its map entry on every pass and reports completion only if its
 * entry was still there when the list ran out.
 */
package com.dravavio.qiwusession;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.dravavio.qiwuservice.ErrorInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class QueueTTSPlayEngine {
    /**
     * Item type tags for the first element of each pair: -1 items only get the begin callback and
     * are not played, 1 items are synthesized first, 0 items are played as given.
     */
    public static int TTS_TYPE_NONE = -1;
    public static int TTS_TYPE_TEXT = 1;
    public static int TTS_TYPE_URL = 0;
    private static final String TAG = "QueueTTSPlayEngine";
    /**
     * Static, so ids are unique across all engine instances; the first queue gets "1".
     */
    private static final AtomicInteger ID = new AtomicInteger(0);
    /**
     * Ids of live queues mapped to their worker threads; also the lock for every check-then-act on
     * the queues and on the interrupt flag. TreeMap orders String keys by text, so "10" sorts
     * before "2".
     */
    private final Map<String, Thread> threadMap = new TreeMap<>();
    TTSActionMapping ttsActionMapping = new TTSActionMapping();
    AudioPlayActionMapping audioPlayActionMapping = new AudioPlayActionMapping();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending jump target set by switchNextPlayIndex; null means play the next item in order.
     */
    AtomicReference<Integer> nextPlayIndex = new AtomicReference<>();
    /**
     * Index of the item being played, written by the worker and read by getPlayIndex.
     */
    int playIndex;

    QueueTTSPlayEngine() {
    }

    /**
     * Tags each URL as a URL item and queues them in their original order.
     */
    public void startByUrl(List<String> urls, OnQueueTTSPlayListener onQueueTTSPlayListener) {
        List<Pair<Integer, String>> urlList = new LinkedList<>();
        for (String url : urls) {
            Pair<Integer, String> up = new Pair<>(TTS_TYPE_URL, url);
            urlList.add(up);
        }
        start(urlList, onQueueTTSPlayListener);
    }

    /**
     * Same as startByUrl but tags each entry as text, so it is synthesized before playback.
     */
    public void startByText(List<String> texts, OnQueueTTSPlayListener onQueueTTSPlayListener) {
        List<Pair<Integer, String>> urlList = new LinkedList<>();
        for (String text : texts) {
            Pair<Integer, String> up = new Pair<>(TTS_TYPE_TEXT, text);
            urlList.add(up);
        }
        start(urlList, onQueueTTSPlayListener);
    }

    /**
     * 播放队列
     *
     * @param list
     * @param onQueueTTSPlayListener
     */
    public void start(List<Pair<Integer, String>> list, OnQueueTTSPlayListener onQueueTTSPlayListener) {
        // A new id per call, so a queue started later gets its own map entry rather than replacing
        // an earlier one.
        final String id = String.valueOf(nextID());
        synchronized (threadMap) {
            // The worker is registered under the lock before it starts, so stop, next and the
            // worker's own loop check see it from the start.
            threadMap.put(id, new Thread(new Runnable() {
                @Override
                public void run() {
                    // Index of the last item taken; -1 so the first in-order step yields 0.
                    int i = -1;
                    while (threadMap.containsKey(id)) {
                        Integer index;
                        // An interrupt left over from next() or a jump made between items is
                        // dropped here, under the same lock those calls use, so it cannot abort
                        // the item about to start.
                        synchronized (threadMap) {
                            if (!threadMap.containsKey(id)) {
                                break;
                            }
                            Thread.interrupted();
                            index = takeNextPlayIndex();
                        }
                        if (null == index) {
                            // In-order step, e.g. after item 1 with no jump pending, playIndex
                            // becomes 2.
                            playIndex = ++i;
                        } else {
                            playIndex = index;
                        }
                        // Reaching the end of the list, or a jump past it, ends the loop normally
                        // and leads to the completion callback.
                        if (playIndex >= list.size()) {
                            break;
                        }
                        // Keeps ordering relative to a jump: after a jump to 0 from item 2, the
                        // next item is 1, not 3.
                        i = playIndex;
                        try {
                            Pair<Integer, String> pair = list.get(playIndex);
                            int type = pair.first;
                            String urlOrText = pair.second;
                            Pair<String, ErrorInfo> result;
                            onQueueTTSPlayListener.onIndexTTSPlayBegin(playIndex, type, urlOrText);
                            if (type == TTS_TYPE_NONE) {
                                // Skipped after the begin callback; the loop then moves to the
                                // following item.
                                continue;
                            }
                            if (type == TTS_TYPE_TEXT) {
                                if (enableTTS()) {
                                    result = inTTS(urlOrText);
                                    // On a synthesis error or disabled TTS, the empty string is
                                    // passed to the player instead of a URL.
                                    if (null == result || result.second != null) {
                                        //failed
                                        urlOrText = "";
                                    } else {
                                        urlOrText = result.first;
                                    }
                                } else {
                                    urlOrText = "";
                                }
                            }
                            inAudioPlay(urlOrText);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (containWithRemoveId()) {
                        // 不是被接口打断的，走完了才回调
                        onQueueTTSPlayListener.onQueueTTSPlayComplete();
                    }
                }

                // Checks and removes the entry in one locked step, so a stop() racing the queue's
                // end either removes it first (no callback) or finds it gone.
                private boolean containWithRemoveId() {
                    synchronized (threadMap) {
                        if (threadMap.containsKey(id)) {
                            threadMap.remove(id);
                            return true;
                        }
                        return false;
                    }
                }
            }));
        }
        // Started outside the lock; the entry cannot be removed before this, because removal
        // happens only in stop() or when the worker exits.
        threadMap.get(id).start();
    }

    /**
     * Posts synthesis to the main thread and waits. Returns (url, null) on success or (null,
     * error) on failure. Throws InterruptedException if interrupted before either callback.
     */
    private Pair<String, ErrorInfo> inTTS(final String text) throws InterruptedException {
        // One-element array so the main-thread callbacks can hand the result back to this worker
        // thread.
        final Pair<String, ErrorInfo>[] result = new Pair[1];
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ttsActionMapping.start(text, new OnTTSListener() {
                        @Override
                        public void onSynthesisResult(String url) {
                            result[0] = new Pair<>(url, null);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSynthesisError(ErrorInfo errorInfo) {
                            result[0] = new Pair<>(null, errorInfo);
                            countDownLatch.countDown();
                        }
                    });
                }
            });
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interrupt, synthesis is stopped on the main thread, and the interrupt is passed
            // on to the caller.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ttsActionMapping.stop();
                }
            });
            throw e;
        }
        return result[0];
    }

    /**
     * Prepares the URL on the main thread and starts playback once it is prepared. It blocks until
     * completion (returns null) or a play error (returns that error).
     */
    private ErrorInfo inAudioPlay(final String url) throws InterruptedException {
        final ErrorInfo[] result = new ErrorInfo[1];
        try {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioPlayActionMapping.prepare(url, new OnPlayListener() {
                        @Override
                        public void onStateChanged(String url) {
                        }

                        @Override
                        public void onPrepared(long duration) {
                            audioPlayActionMapping.start();
                        }

                        @Override
                        public void onPlayError(ErrorInfo errorInfo) {
                            result[0] = errorInfo;
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onPlayComplete() {
                            result[0] = null;
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onBufferingProgress() {

                        }

                        @Override
                        public void onPlayingProgress() {

                        }
                    });
                }
            });
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioPlayActionMapping.stop();
                }
            });
        }
        return result[0];
    }


    /**
     * True while any queue's worker is still registered.
     */
    public boolean isWorking() {
        return !threadMap.isEmpty();
    }

    /**
     * 停止
     */
    public void stop() {
        // Fast check without the lock, repeated under the lock before acting.
        if (threadMap.isEmpty()) {
            return;
        }
        synchronized (threadMap) {
            if (threadMap.isEmpty()) {
                return;
            }
            // Removing the entry first makes the worker's loop exit and skip
            // onQueueTTSPlayComplete; the interrupt then breaks any wait in progress.
            Thread thread = threadMap.remove(getFirstEntry(threadMap).getKey());
            thread.interrupt();
        }
    }

    /**
     * 下一首
     */
    public void next() {
        Log.d(TAG, "next:" + Log.getStackTraceString(new Throwable()));
        if (threadMap.isEmpty()) {
            return;
        }
        synchronized (threadMap) {
            if (threadMap.isEmpty()) {
                return;
            }
            // The entry is kept, so the interrupt only cuts the current item short and the worker
            // continues with the next one.
            Thread thread = threadMap.get(getFirstEntry(threadMap).getKey());
            thread.interrupt();
        }
    }

    public void startCurrentPlay() {
        Log.d(TAG, "startCurrentPlay:" + Log.getStackTraceString(new Throwable()));
        // Acts on the shared player directly, from the calling thread.
        audioPlayActionMapping.start();
    }

    public void pauseCurrentPlay() {
        Log.d(TAG, "pauseCurrentPlay:" + Log.getStackTraceString(new Throwable()));
        audioPlayActionMapping.pause();
    }

    public void setCurrentVolume(float volume) {
        audioPlayActionMapping.setVolume(volume);
    }

    /**
     * Reads and clears in one step, so a jump target is used at most once.
     */
    private Integer takeNextPlayIndex() {
        return this.nextPlayIndex.getAndSet(null);
    }

    public void switchNextPlayIndex(int index) {
        Log.d(TAG, "index");
        if (threadMap.isEmpty()) {
            return;
        }
        synchronized (threadMap) {
            if (threadMap.isEmpty()) {
                return;
            }
            // The index is set before the interrupt, under the lock the worker uses to take it, so
            // the worker sees the target on its next pass.
            this.nextPlayIndex.set(index);
            Thread thread = threadMap.get(getFirstEntry(threadMap).getKey());
            thread.interrupt();
        }
    }

    public int getPlayIndex() {
        return playIndex;
    }

    private boolean enableTTS() {
        return ttsActionMapping.enable();
    }

    /**
     * Copies the entries to a list and returns the first; for a TreeMap this is the entry with the
     * smallest key.
     */
    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        ArrayList<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        return list.get(0);
    }

    private static int nextID() {
        return ID.incrementAndGet();
    }
}
