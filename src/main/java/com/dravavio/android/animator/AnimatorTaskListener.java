package com.dravavio.android.animator;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

/**
 * Stages of one background-change task.
 */
public interface AnimatorTaskListener {
    void taskStart();

    void loadImage(String url, ImageView imageView);

    void loadImageFail();

    void playAnimator(ObjectAnimator animator);

    void playAnimatorFail();

    /**
     * reset true means the newly loaded image is to be swapped in.
     */
    void taskEnd(Boolean reset);
}
