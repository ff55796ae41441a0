package com.dravavio.qiwusession;

import com.dravavio.qiwuservice.ErrorInfo;

/**
 * Events of one recognition; volume runs from 0 to 100.
 */
public interface OnASRListener {
    void onVolumeChanged(int volume);

    void onSpeechBegin();

    void onSpeechEnd();

    void onRecognizePartial(String partial);

    void onRecognizeResult(String result);

    void onRecognizeError(ErrorInfo errorInfo);
}
