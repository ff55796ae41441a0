/*
 * Builds spin animators for a view, chosen by id through switchAnimation. It invokes the method
 * stored under that id in the inherited funMap and returns null for an unknown id or a failed
 * call. Both builders reset the view to the parent's top-left, raise it and request layout. They
 * then return an unstarted, linear, full-turn animator about the view's current pivot.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TurnUtils extends BaseAnimation {
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(TurnUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Animates rotationY, turning the view in 3D about the vertical axis through its pivot. The
     * view is seen edge-on at 90 and 270 degrees, so it appears to flip twice during one turn.
     */
    @FindAnimatorId(id = "左右翻")
    public ObjectAnimator unfold_up_down(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("rotationY", 0f, 360f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }


    /**
     * Unlike the other builder here, this uses the flat in-plane rotation property and spins the
     * view clockwise once at constant speed.
     */
    @FindAnimatorId(id = "右斜翻")
    public ObjectAnimator unfold_down(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @Override
    public String getAnimationType() {
        return "翻转";
    }
}
