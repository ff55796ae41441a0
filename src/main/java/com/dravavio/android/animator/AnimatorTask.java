/*
 * Runs one queued background change. It loads an image by URL with Glide, fits it to the screen
 * with a matrix on the hidden ImageView, then may play a named animation parsed from a
 * colon-separated string. playAnimator posts its work onto the view and preloads the image; the
 * ready handler scales and places it, and startAnimator parses the duration, delay and repeat
 * values and asks AnimationManager for an ObjectAnimator. Every path finishes with taskEnd, which,
 * like the other listener methods, forwards to the owner so it can swap the images and start the
 * next task. stopAnimator clears isRun, and each later step checks it so the task ends early
 * instead of animating.
 */
package com.dravavio.android.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.ScreenUtils;

public class AnimatorTask implements AnimatorTaskListener {
    //当前是否播放动画
    private Boolean isPlayAnimator = false;
    /**
     * Starts true and is only cleared by stopAnimator; it is checked after the image loads, before
     * the animator starts and when it begins.
     */
    private Boolean isRun = true;

    /**
     * The padding values only act as flags: a nonzero side selects which edge the cropped image is
     * aligned to.
     */
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int left = 0;

    public int id;
    public String animationStr;
    public String url;
    AnimatorTaskListener listener;
    /**
     * Kept so stopAnimator can cancel it; set to null once cancelled.
     */
    private ObjectAnimator current_animator;

    public AnimatorTask(int id, String animationStr, String url, int top, int right, int bottom, int left, AnimatorTaskListener listener) {
        this.id = id;
        this.animationStr = animationStr;
        this.url = url;
        this.listener = listener;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    /**
     * last_image receives and animates the new picture while fast_image is the one on screen; its
     * drawable is the Glide error fallback.
     */
    public void playAnimator(final ImageView last_image, ImageView fast_image) {
        LogUtils.d("加载url", this.url);
        last_image.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                // If parsing yields null, the task ends with reset false, so the two images are
                // not swapped.
                if (uri == null) {
                    loadImageFail();
                    taskEnd(false);
                    return;
                }

                //先移出屏幕并重置缩放和中心点
                last_image.setX(ScreenUtils.getScreenWidth() + 100);
                last_image.setScaleX(1.0f);
                last_image.setScaleY(1.0f);
                last_image.setPivotX(0.5f * last_image.getWidth());
                last_image.setPivotY(0.5f * last_image.getHeight());
                LogUtils.d("加载url 设置缩放", last_image.getScaleX(), last_image.getScaleY());

                // The decoded size is capped at 2048, the transformed resource is cached on disk
                // and the load times out after 2 seconds; preload() means Glide fills no view, and
                // the listener sets the drawable itself.
                Glide.with(last_image)
                        .load(uri)
                        .override(2048)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .timeout(2000)
                        .error(fast_image.getDrawable())
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // The failure is handled on the view's thread: the image is moved
                                // back to x 0 and the task ends without a swap, so the old picture
                                // stays on top.
                                last_image.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        last_image.setX(0);
                                        loadImageFail();
                                        taskEnd(false);
                                    }
                                });
                                // Returning false lets Glide carry on with its own failure
                                // handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                last_image.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int screenWidth = ScreenUtils.getScreenWidth();
                                        int screenHeight = ScreenUtils.getScreenHeight();
                                        int drawableWidth = resource.getIntrinsicWidth();
                                        int drawableHeight = resource.getIntrinsicHeight();
                                        float screenWHRatio = (float) screenWidth / screenHeight;
                                        float drawableWHRatio = (float) drawableWidth / drawableHeight;

                                        LogUtils.d("屏幕宽高是", screenWidth, screenHeight, screenWHRatio);
                                        LogUtils.d("图片宽高是", drawableWidth, drawableHeight, drawableWHRatio);

                                        Matrix matrix = new Matrix();
                                        // Example: on a 1080x1920 screen (ratio 0.5625), a
                                        // 2000x2000 image (ratio 1.0) scales by 1920/2000 = 0.96
                                        // to 1920x1920. With left and right both nonzero it shifts
                                        // by (1080-1920)*0.5 = -420 to centre it; with only right
                                        // nonzero it shifts by -840 to align the right edge;
                                        // otherwise it stays left-aligned.
                                        if (screenWHRatio < drawableWHRatio) { //按高度缩放 左右切割
                                            float f = screenHeight / (float) drawableHeight;
                                            int newWidth = Math.round(drawableWidth * f);
                                            int newHeight = Math.round(drawableHeight * f);
                                            matrix.setScale(f, f);
                                            if (right != 0 && left != 0) {
                                                matrix.postTranslate((screenWidth - newWidth) * 0.5f, 0);
                                            } else if (right != 0) {
                                                matrix.postTranslate((screenWidth - newWidth), 0);
                                            }

                                            LogUtils.d("新的宽高", newWidth, newHeight, f);
                                        } else if (screenWHRatio > drawableWHRatio) { //按宽度缩放 上下切割
                                            float f = screenWidth / (float) drawableWidth;
                                            int newHeight = Math.round(drawableHeight * f);
                                            int newWidth = Math.round(drawableWidth * f);
                                            matrix.setScale(f, f);
                                            if (bottom != 0 && top != 0) {
                                                matrix.postTranslate(0, (screenHeight - newHeight) * 0.5f);
                                            } else if (bottom != 0) {
                                                matrix.postTranslate(0, (screenHeight - newHeight));
                                            }
                                            LogUtils.d("新的宽高", newWidth, newHeight, f);
                                        } else {
                                            // With equal ratios, scaling to the width fills the
                                            // screen exactly, so no shift is needed.
                                            float f = screenWidth / (float) drawableWidth;
                                            matrix.setScale(f, f);
                                        }

                                        last_image.setScaleType(ImageView.ScaleType.MATRIX);
                                        last_image.setImageMatrix(matrix);
                                        last_image.setImageDrawable(resource);
                                        last_image.forceLayout();       //强制重新布局
                                        // The owner is notified only after the drawable and matrix
                                        // are in place.
                                        loadImage(url, last_image);

                                        // A stop that arrived during loading still ends with reset
                                        // true, so the newly loaded image is shown without
                                        // animation.
                                        if (!isRun) {
                                            taskEnd(true);
                                            return;
                                        }

                                        if (TextUtils.isEmpty(animationStr)) {
                                            taskEnd(true);
                                        } else {
                                            startAnimator(last_image);
                                        }
                                    }
                                });
                                // Returning true tells Glide the resource was handled here.
                                return true;
                            }
                        }).preload();
            }
        });
    }


    private void startAnimator(final ImageView last_image) {
        LogUtils.d("准备播放", animationStr);
        //动画字符串以全角冒号分割  第一段为动画名  后续段可带 s(时长) d(延迟) r(重复次数) 参数
        String[] split_animation = animationStr.split("：");
        // A string without a second segment plays nothing and ends the task at once.
        if (split_animation.length <= 1) {
            taskEnd(true);
            return;
        }

        long int_time = 0;
        int int_repeat = 0;
        //缩放运行时间
        long zoom_time = 500l;
        // Drifting or scaling animations default to 5000 ms instead of 500 ms when no s segment is
        // given.
        if (split_animation[0].contains("飘") || split_animation[0].contains("缩放")) {
            zoom_time = 5000l;
        }


        // Each segment, the name included, is tested with contains in the order s, d, r. The first
        // character is dropped and the rest parsed, so "s2.5" gives 2500 ms, "d1" a 1000 ms delay
        // and "r3" three plays. An unparsable s keeps the earlier duration; an unparsable d or r
        // falls back to 0.
        for (String item : split_animation) {
            LogUtils.d(item);
            if (item.contains("s")) {
                try {
                    LogUtils.d("缩放", item);
                    zoom_time = Math.round((double) (Float.parseFloat(item.substring(1).trim()) * 1000f));
                } catch (NumberFormatException e) {
                }
            } else if (item.contains("d")) {
                int_time = 0;
                try {
                    int_time = Math.round((double) (Float.parseFloat(item.substring(1).trim()) * 1000f));
                } catch (NumberFormatException e) {
                }
            } else if (item.contains("r")) {
                try {
                    // r counts total plays while setRepeatCount counts extra ones, hence the minus
                    // one; r0 or a negative value becomes 0.
                    int_repeat = Integer.parseInt(item.substring(1).trim()) - 1;
                    if (int_repeat < 0) {
                        int_repeat = 0;
                    }
                } catch (NumberFormatException e) {
                    int_repeat = 0;
                }
            }
        }


        LogUtils.d("重复次数", int_repeat, "播放时间", zoom_time);
        // The name and the second segment select the animator; a null result reports failure but
        // still ends with reset true, so the loaded image is shown.
        current_animator = AnimationManager.getInstance().switchAnimation(split_animation[0], split_animation[1], last_image, url);
        if (current_animator == null) {
            playAnimatorFail();
            taskEnd(true);
            return;
        }
        current_animator.setDuration(zoom_time);
        current_animator.setRepeatCount(int_repeat);
        // The animated image is raised above the displayed one for the length of the animation.
        last_image.bringToFront();
        current_animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // The end is handled on the view's thread, and taskEnd(true) lets the owner swap
                // the roles of the two images.
                last_image.post(new Runnable() {
                    @Override
                    public void run() {
                        isPlayAnimator = false;
                        LogUtils.d("动画播放结束");
                        taskEnd(true);
                    }
                });

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                last_image.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a stop arrived after start() was called, the animation is cancelled
                        // as soon as it begins and the task ends.
                        playAnimator((ObjectAnimator) animation);
                        isPlayAnimator = true;
                        if (!isRun) {
                            LogUtils.d("动画被迫播放结束");
                            animation.cancel();
                            current_animator = null;
                            taskEnd(true);
                        }
                    }
                });
            }
        });

        // With a delay, isRun is checked again when the delay expires, so a stop during the wait
        // ends the task without starting.
        if (int_time > 0) {
            last_image.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isRun) {
                        taskEnd(true);
                        return;
                    }
                    current_animator.start();
                }
            }, int_time);
        } else {
            if (!isRun) {
                taskEnd(true);
                return;
            }
            current_animator.start();
        }
    }

    /*强制停止当前正在运行的动画*/
    public void stopAnimator() {
        // isRun is cleared in every case; the animator is cancelled only if it has begun and is
        // running, and otherwise the next pending step sees the flag and ends the task.
        isRun = false;
        if (isPlayAnimator && current_animator != null && current_animator.isRunning()) {
            current_animator.cancel();
            current_animator = null;
        }
    }

    /**
     * Each listener method forwards unchanged to the owner given in the constructor.
     */
    @Override
    public void taskStart() {
        listener.taskStart();
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        listener.loadImage(url, imageView);
    }

    @Override
    public void loadImageFail() {
        listener.loadImageFail();
    }

    @Override
    public void playAnimator(ObjectAnimator animator) {
        listener.playAnimator(animator);
    }

    @Override
    public void playAnimatorFail() {
        listener.playAnimatorFail();
    }

    @Override
    public void taskEnd(Boolean reset) {
        listener.taskEnd(reset);
    }
}
