/*
 * Callbacks for one audio item of AudioPlayActionMapping, which ends with either onPlayComplete or
 * onPlayError.
 */
package com.dravavio.qiwusession;

import com.dravavio.qiwuservice.ErrorInfo;

public interface OnPlayListener {
    /**
     * state is one of AudioPlayActionMapping.STATE_*.
     */
    void onStateChanged(String state);

    void onPrepared(long duration);

    void onPlayError(ErrorInfo errorInfo);

    void onPlayComplete();

    void onBufferingProgress();

    void onPlayingProgress();
}
