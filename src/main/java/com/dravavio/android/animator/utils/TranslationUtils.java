/*
 * Builds slide-in animators for a view. Each builder places the view one full width or height
 * outside its resting spot at the parent's top-left. It then animates X or Y back to 0 with a
 * DecelerateInterpolator, moving fast at first and easing to a stop. switchAnimation maps an id to
 * a builder through the inherited funMap and reflection, and yields null when the id is absent or
 * the call fails.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TranslationUtils extends BaseAnimation {
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(TranslationUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @FindAnimatorId(id = "左右滑入")
    public ObjectAnimator translation_left_to_right(View target) {

        float w = target.getWidth();

        target.setX(-1.0f * w);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        // getX reads back the position just set, so on a 200-wide view X runs from -200 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "X", target.getX(), target.getX() + w);

        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    @FindAnimatorId(id = "右左滑入")
    public ObjectAnimator translation_right_to_left(View target) {

        float w = target.getWidth();

        target.setX(w);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        // Starts one width to the right: on a 200-wide view, X runs from 200 to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "X", target.getX(), target.getX() - w);

        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    @FindAnimatorId(id = "上下滑入")
    public ObjectAnimator translation_up_to_down(View target) {

        float h = target.getHeight();

        target.setY(-1.0f * h);
        target.setX(0);

        target.bringToFront();
        target.forceLayout();

        // Y runs from -h to 0, for example -80 to 0 on an 80-tall view, so the view drops in from
        // above.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "Y", target.getY(), target.getY() + h);

        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

    @FindAnimatorId(id = "下上滑入")
    public ObjectAnimator translation_down_to_up(View target) {

        float h = target.getHeight();

        target.setY(h);
        target.setX(0);

        target.bringToFront();
        target.forceLayout();

        // Mirrors the top slide: Y runs from h down to 0, so the view rises into place from below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "Y", target.getY(), target.getY() - h);

        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }


    @Override
    public String getAnimationType() {
        return "滑入";
    }
}
