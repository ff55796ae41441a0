package com.dravavio.qiwusession;

/**
 * Called on the queue's worker thread.
 */
public interface OnQueueTTSPlayListener {
    /**
     * ttsType is one of QueueTTSPlayEngine.TTS_TYPE_*.
     */
    void onIndexTTSPlayBegin(int index, int ttsType, String urlOrText);

    /**
     * Only when the queue ran to its end, not when it was stopped.
     */
    void onQueueTTSPlayComplete();
}
