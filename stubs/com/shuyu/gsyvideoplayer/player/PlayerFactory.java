// Stand-in for GSYVideoPlayer's PlayerFactory (not served here): the chosen player kind is kept, but
// the stand-in managers always play through Android's MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> sPlayManager;

    public static void setPlayManager(Class<?> playManager) {
        sPlayManager = playManager;
    }
}
