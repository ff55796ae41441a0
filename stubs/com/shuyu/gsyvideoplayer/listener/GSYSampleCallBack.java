// Stand-in for GSYVideoPlayer's GSYSampleCallBack (not served here): player events a caller may
// override; onPrepared gets the URL, the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }
}
