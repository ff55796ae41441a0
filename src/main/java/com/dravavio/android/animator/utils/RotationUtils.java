/*
 * Builds rotation animators for a view, picked by string id. switchAnimation finds the Method
 * stored under that id in the inherited funMap and invokes it reflectively on this instance with
 * the target view. Each builder moves the view to the parent's top-left (X and Y zero), raises it
 * above its siblings and requests a new layout. It then sets a pivot where needed and returns an
 * ObjectAnimator that is not started and has no duration set here. getAnimationType reports the
 * category string for this group.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RotationUtils extends BaseAnimation {

    /**
     * Returns null when the id has no entry in funMap, or when the reflective call fails; an
     * access error or an exception thrown inside the builder is printed and not rethrown.
     */
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(RotationUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Makes a full turn about the view's centre; AccelerateInterpolator makes it start slowly and
     * finish at its fastest.
     */
    @FindAnimatorId(id = "中心旋转")
    public ObjectAnimator rotation_to_center(View target) {

        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        // Centre pivot, for example (100, 40) on a 200x80 view, so the view turns around its
        // centre whatever pivot an earlier animation left behind.
        target.setPivotX(0.5f*w);
        target.setPivotY(0.5f*target.getHeight());
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);

        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    /**
     * The pivot is at the top-centre, (100, 0) on a 200x80 view, so the view swings round the
     * midpoint of its top edge.
     */
    @FindAnimatorId(id = "上旋")
    public ObjectAnimator rotation_to_up(View target) {

        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.setPivotX(0.5f*w);
        target.setPivotY(0);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);

        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    /**
     * Makes the same spin as rotation_to_up but pivots on the bottom-centre, (100, 80) on a 200x80
     * view, so the view swings round the midpoint of its bottom edge.
     */
    @FindAnimatorId(id = "下旋")
    public ObjectAnimator rotation_to_down(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.setPivotX(0.5f*w);
        target.setPivotY(h);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0f, 360f);

        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    /**
     * Rotation and both scales share three evenly spaced keyframes. Halfway through, the view is
     * turned 180 degrees at double size, and it ends at 360 degrees back at scale 1. No pivot is
     * set, so it spins about whatever pivot the view already has. The name "ScaleX" resolves to
     * setScaleX just as "scaleX" does.
     */
    @FindAnimatorId(id = "大小旋转")
    public ObjectAnimator rotation_to_big_small(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotate = PropertyValuesHolder.ofFloat("rotation", 0f, 180f, 360f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 2.0f, 1);
        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 2.0f, 1);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotate, phScaleX, phScaleY);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * Mirrors rotation_to_big_small: the view shrinks to half size at the 180-degree midpoint and
     * returns to full size at 360, again about the view's current pivot.
     */
    @FindAnimatorId(id = "小大旋转")
    public ObjectAnimator rotation_to_small_big(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phRotate = PropertyValuesHolder.ofFloat("rotation", 0f, 180f, 360f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 0.5f, 1);
        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 0.5f, 1);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phRotate, phScaleX, phScaleY);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @Override
    public String getAnimationType() {
        return "旋转";
    }
}
