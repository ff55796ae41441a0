// Stand-in for GSYVideoPlayer's GSYVideoType (not served here): the show type is kept; the stand-in
// player always stretches the video over its view.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int sShowType;

    public static void setShowType(int type) {
        sShowType = type;
    }
}
