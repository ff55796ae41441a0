// Stand-in for GSYVideoPlayer's GSYVideoViewBridge (not served here): the manager a player plays
// through.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public interface GSYVideoViewBridge {
    void setListener(GSYMediaPlayerListener listener);

    void prepare(String url);

    void setDisplay(Surface surface);

    void start();

    void pause();

    void releaseMediaPlayer();
}
