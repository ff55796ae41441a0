/*
 * Plays short alpha fades while switching a View between VISIBLE and GONE. Each fade starts the
 * animation and changes visibility in the same call, so the view's final state is set at once and
 * the animation only covers the transition. The Consumer overloads also report when the animation
 * ends. The single-argument overloads use 300 ms and pair visibility with enabled state: fade-out
 * disables the view and fade-in enables it.
 */
package com.renberia.app.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.util.Consumer;

import com.app.hubert.guide.listener.AnimationListenerAdapter;

public class AnimationUtils {

    /**
     * 渐显动画，显示View
     */
    public static void fadeIn(View view, long duration, Consumer<Void> onEnd) {
        // An already visible view returns without animating, and onEnd is not invoked.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (onEnd != null) {
                    onEnd.accept(null);
                }
            }
        });
        // Visibility flips before the 0→1 animation finishes. The running animation controls the
        // drawn alpha, so the view still appears to fade in.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 渐隐动画，隐藏View
     */
    public static void fadeOut(View view, Consumer<Void> onEnd) {
        fadeOut(view, 300, onEnd);
    }

    public static void fadeOut(View view, long duration, Consumer<Void> onEnd) {
        // Only a visible view is faded. For INVISIBLE or GONE the call returns and onEnd is not
        // invoked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Disabled first so it takes no input while fading out; fadeIn(View) is the overload that
        // re-enables it.
        view.setEnabled(false);
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (onEnd != null) {
                    onEnd.accept(null);
                }
            }
        });
        view.setVisibility(View.GONE);
    }

    /**
     * 渐显动画，显示View
     */
    public static void fadeIn(View view, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 渐显动画，显示View
     */
    public static void fadeIn(View view) {
        fadeIn(view, 300);
        // Re-enables the view even when fadeIn returned early because the view was already
        // visible, undoing a disable left by fadeOut.
        view.setEnabled(true);
    }

    /**
     * 渐隐动画，隐藏View
     */
    public static void fadeOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.setEnabled(false);
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    private static int dp2px(float dp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
    }
}
