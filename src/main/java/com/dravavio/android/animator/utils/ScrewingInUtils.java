/*
 * Builds fade-and-turn entry animators, chosen by id through switchAnimation and the inherited
 * funMap. Each one combines a rotation settling at 0 degrees with alpha rising from 0 to 1, both
 * linear over the same duration. switchAnimation gives null for an unknown id or a failed call.
 * Every builder resets the view to the parent's top-left and sets alpha to 0 first, so the view
 * stays invisible until the animator starts running.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScrewingInUtils extends BaseAnimation {
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                // invoke passes this instance as the receiver, so the stored Method must be
                // declared on this class or one of its superclasses, or the call throws.
                return (ObjectAnimator) method.invoke(ScrewingInUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Starts 45 degrees counter-clockwise (negative rotation on Android) and turns clockwise to
     * upright while fading in, about the view's current pivot.
     */
    @FindAnimatorId(id = "旋入1")
    public ObjectAnimator screwing_in_1(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);
        target.setAlpha(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotation = PropertyValuesHolder.ofFloat("rotation", -45f, 0f);
        PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);


        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotation, phAlpha);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * Turns the opposite way to screwing_in_1: it starts 45 degrees clockwise and turns back
     * counter-clockwise to upright.
     */
    @FindAnimatorId(id = "旋入2")
    public ObjectAnimator screwing_in_2(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);
        target.setAlpha(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotation = PropertyValuesHolder.ofFloat("rotation", 45f, 0f);
        PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);


        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotation, phAlpha);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * The pivot is at the bottom-left corner, (0, 80) on a 200x80 view, so the view swings up into
     * place around that corner.
     */
    @FindAnimatorId(id = "旋入11")
    public ObjectAnimator screwing_in_11(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);
        target.setAlpha(0);

        target.setPivotX(0);
        target.setPivotY(h);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotation = PropertyValuesHolder.ofFloat("rotation", -45f, 0f);
        PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);


        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotation, phAlpha);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * Uses the same rotation and fade as screwing_in_1. It sets no pivot, so the motion depends on
     * the pivot left by any earlier builder, for example the bottom-left corner after
     * screwing_in_11.
     */
    @FindAnimatorId(id = "旋入12")
    public ObjectAnimator screwing_in_12(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);
        target.setAlpha(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotation = PropertyValuesHolder.ofFloat("rotation", -45f, 0f);
        PropertyValuesHolder phAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);


        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotation, phAlpha);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }



    @Override
    public String getAnimationType() {
        return "旋入";
    }
}
