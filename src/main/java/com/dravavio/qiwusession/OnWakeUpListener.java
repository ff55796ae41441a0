package com.dravavio.qiwusession;

import com.dravavio.qiwuservice.ErrorInfo;

public interface OnWakeUpListener {
    /**
     * data is the speech that held the wake word.
     */
    void onWakeResult(String data);

    void onWakeError(ErrorInfo errorInfo);
}
