// Stand-in for GSYVideoPlayer's GSYMediaPlayerListener (not served here): what a manager reports to
// the player it plays for.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onError(int what, int extra);
}
