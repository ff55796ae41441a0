/*
 * A single process-wide instance that builds each voice engine once and hands out the same
 * objects. The wake-up engine is created first because the ASR engine keeps it, so it can pause
 * and resume wake-up listening around each recognition.
 */
package com.dravavio.qiwusession;

/**
 * Holds the voice engines: wake-up, recognition (ASR), understanding (NLU) and the spoken reply
 * queue (TTS and playback).
 */
public class QiWuVoice {

    /**
     * Created eagerly when the class is loaded.
     */
    private static final QiWuVoice instance = new QiWuVoice();

    private final WakeupEngine wakeupEngine = new WakeupEngine();
    private final ASREngine asrEngine = new ASREngine(wakeupEngine);
    private final QiWuNLUEngine qiWuNLUEngine = new QiWuNLUEngine();
    private final QueueTTSPlayEngine queueTTSPlayEngine = new QueueTTSPlayEngine();

    public static QiWuVoice getInstance() {
        return instance;
    }

    private QiWuVoice() {
    }

    public ASREngine getASREngine() {
        return asrEngine;
    }

    public QiWuNLUEngine getQiWuNLUEngine() {
        return qiWuNLUEngine;
    }

    public QueueTTSPlayEngine getQueueTTSPlayEngine() {
        return queueTTSPlayEngine;
    }

    public WakeupEngine getWakeupEngine() {
        return wakeupEngine;
    }
}
