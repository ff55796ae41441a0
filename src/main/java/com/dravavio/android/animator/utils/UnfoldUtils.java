/*
 * Builds reveal animators that grow a view from a reduced scale back to full size about a chosen
 * edge. switchAnimation resolves an id to one of these builders through the inherited funMap and
 * reflection, and returns null for a missing id or a failed call. Each builder resets the view to
 * the parent's top-left and sets the starting scale on the view itself. It places the pivot on the
 * edge the view should grow from, raises the view and requests layout. It then returns a linear
 * animator that ends at scale 1.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnfoldUtils extends BaseAnimation {
    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(UnfoldUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @FindAnimatorId(id = "上下展开")
    public ObjectAnimator unfold_up_down(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        // Setting the start scale now makes the view show its first frame before the animator
        // runs; otherwise it would appear at its old size until the animation begins.
        target.setScaleX(0.5f);
        target.setScaleY(0.5f);

        // The top-centre pivot, (100, 0) on a 200x80 view, keeps the top edge fixed, so the
        // half-size view grows downward and out to both sides.
        target.setPivotX(w / 2);
        target.setPivotY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }


    @FindAnimatorId(id = "下方展开")
    public ObjectAnimator unfold_down(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.setScaleX(0.5f);
        target.setScaleY(0.5f);

        // The bottom-centre pivot, (100, 80) on a 200x80 view, keeps the bottom edge fixed, so the
        // view grows upward.
        target.setPivotX(0.5f * w);
        target.setPivotY(h);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }


    @FindAnimatorId(id = "左右拉伸")
    public ObjectAnimator unfold_lef_right_stretch(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        // Scale 0 hides the view horizontally until the animator starts. With pivot X at 0 the
        // left edge stays put and the view stretches to the right. Pivot Y is left as it is, since
        // only scaleX changes.
        target.setScaleX(0.0f);

        target.setPivotX(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @FindAnimatorId(id = "上下拉伸")
    public ObjectAnimator unfold_up_down_stretch(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        // The view is collapsed to zero height with its top edge as the pivot, so it unrolls
        // downward to full height.
        target.setScaleY(0.0f);

        target.setPivotX(w / 2);
        target.setPivotY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @FindAnimatorId(id = "下上拉伸")
    public ObjectAnimator unfold_down_up_stretch(View target) {

        float w = target.getWidth();
        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        // The pivot is on the bottom edge, (100, 80) on a 200x80 view, so the collapsed view
        // stretches upward.
        target.setScaleY(0.0f);

        target.setPivotX(w / 2);
        target.setPivotY(h);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @Override
    public String getAnimationType() {
        return "展开";
    }
}
