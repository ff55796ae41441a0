/*
 * Builds shake animators that wobble a view a few times and then settle, chosen by id through
 * switchAnimation and the inherited funMap. Two builders move the view's X or Y coordinate by
 * fractions of its own size; the other two rock it about a top or bottom pivot. All of them use
 * the same CubicBezierInterpolator settings, which shape the whole keyframe sequence rather than
 * each swing. Every animator is returned unstarted.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dravavio.android.animator.FindAnimatorId;
import com.dravavio.android.animator.utils.Interpolator.CubicBezierInterpolator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShakeUtils extends BaseAnimation {
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if(funMap.containsKey(id)){
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(ShakeUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Offsets scale with the width: on a 200-pixel-wide view, X runs 0, -10, 10, -10, 8, -8, 0
     * around the parent's left edge set just above.
     */
    @FindAnimatorId(id = "抖动横向")
    public ObjectAnimator shake_left_to_right(View target) {

        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "X", 0f, -0.05f*w, 0.05f*w, -0.05f*w, 0.04f*w, -0.04f*w, 0f);

        animator.setInterpolator(new CubicBezierInterpolator(0.455f,0.030f,0.515f,0.955f));

        return animator;
    }

    /**
     * Has a smaller amplitude than the horizontal shake: on an 80-pixel-tall view, Y runs 0, -1.6,
     * 1.6, -1.6, 0.8, -0.8, 0.
     */
    @FindAnimatorId(id = "抖动纵向")
    public ObjectAnimator shake_up_to_down(View target) {
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "Y", 0f, -0.02f*h, 0.02f*h, -0.02f*h, 0.01f*h, -0.01f*h, 0f);

        animator.setInterpolator(new CubicBezierInterpolator(0.455f,0.030f,0.515f,0.955f));

        return animator;
    }

    /**
     * Rocks the view a few degrees about its top-centre. The last keyframe is 2 degrees, so the
     * view is left slightly tilted when the animator ends.
     */
    @FindAnimatorId(id = "抖动顶固")
    public ObjectAnimator shake_up(View target)
    {
        float h = target.getHeight();
        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.setPivotX(0.5f*w);
        target.setPivotY(0);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target,"rotation",0.0f, 2.0f, -4.0f, 4.0f, -4.0f, -2.0f, 2.0f);

        animator.setInterpolator(new CubicBezierInterpolator(0.455f,0.030f,0.515f,0.955f));
        return animator;
    }

    /**
     * Uses the same rocking sequence as shake_up but pivots on the bottom-centre, (100, 80) on a
     * 200x80 view.
     */
    @FindAnimatorId(id = "抖动底固")
    public ObjectAnimator shake_down(View target)
    {
        float h = target.getHeight();
        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.setPivotX(0.5f*w);
        target.setPivotY(h);

        target.bringToFront();
        target.forceLayout();

        ObjectAnimator animator = ObjectAnimator.ofFloat(target,"rotation",0.0f, 2.0f, -4.0f, 4.0f, -4.0f, -2.0f, 2.0f);

        animator.setInterpolator(new CubicBezierInterpolator(0.455f,0.030f,0.515f,0.955f));
        return animator;
    }

    @Override
    public String getAnimationType() {
        return "抖动";
    }
}
