// Stand-in for GSYVideoPlayer's GSYVideoManager (not served here): the shared default manager.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager extends GSYVideoBaseManager {
    private static final GSYVideoManager sInstance = new GSYVideoManager();

    public static GSYVideoManager instance() {
        return sInstance;
    }

    public static void releaseAllVideos() {
        sInstance.releaseMediaPlayer();
    }
}
