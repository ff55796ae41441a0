package com.dravavio.qiwusession;

import com.dravavio.qiwuservice.ErrorInfo;

public interface OnTTSListener {
    /**
     * url is the synthesized audio of the text.
     */
    void onSynthesisResult(String url);

    void onSynthesisError(ErrorInfo errorInfo);
}
