/*
 * Pairs a background image URL with its animation string, both set once in the constructor and
 * read through getters, next to an AnimatorSet field that has only a getter.
 */
package com.dravavio.android.animator;

import android.animation.AnimatorSet;

public class ChatBgData {
    AnimatorSet animatorSet;
    String url = "";//图片地址
    String animatorStr = "";//动画字符串

    public ChatBgData(String url, String animatorStr) {
        this.url = url;
        this.animatorStr = animatorStr;
        // The result is discarded, but a null animatorStr makes this call throw, so the
        // constructor needs a non-null string.
        animatorStr.isEmpty();
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public String getUrl() {
        return url;
    }

    public String getAnimatorStr() {
        return animatorStr;
    }

}
