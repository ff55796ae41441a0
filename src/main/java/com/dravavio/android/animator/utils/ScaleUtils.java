/*
 * Builds scale animators for a view, chosen by string id through switchAnimation. It looks the id
 * up in the inherited funMap and reflectively calls the stored method with the view. It returns
 * null if the id is missing or the call fails. Each builder resets the view to the parent's
 * top-left, brings it to the front and requests layout before returning an unstarted linear
 * animator.
 */
package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScaleUtils extends BaseAnimation {

    @Override
    public ObjectAnimator switchAnimation(String id, View target, String type) {
        if (funMap.containsKey(id)) {
            try {
                Method method = funMap.get(id);
                return (ObjectAnimator) method.invoke(ScaleUtils.this, target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Twelve values give eleven equal segments of a pulse between 1.0 and 1.6 on both axes. It
     * begins at 1.3 rather than the view's current scale and ends at 1.1, where the view stays
     * after the animator finishes.
     */
    @FindAnimatorId(id = "缩放1")
    public ObjectAnimator scale_1(View target) {

        float w = target.getWidth();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1.3f,1.6f, 1.4f,1.2f, 1.0f, 1.2f, 1.4f, 1.5f, 1.6f, 1.5f,1.3f,1.1f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1.3f,1.6f, 1.4f,1.2f, 1.0f, 1.2f, 1.4f, 1.5f, 1.6f, 1.5f,1.3f,1.1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }


    /**
     * Starts at three times full size and shrinks linearly through 2.0 to 1.0 about the view's
     * current pivot, which this builder does not set.
     */
    @FindAnimatorId(id = "缩放2")
    public ObjectAnimator scale_2(View target) {

        float h = target.getHeight();

        target.setX(0);
        target.setY(0);

        target.bringToFront();
        target.forceLayout();

        PropertyValuesHolder phScaleY = PropertyValuesHolder.ofFloat("ScaleY", 3.0f,2.0f, 1.0f);
        PropertyValuesHolder phScaleX = PropertyValuesHolder.ofFloat("ScaleX", 3.0f,2.0f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, phScaleY, phScaleX);

        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    @Override
    public String getAnimationType() {
        return "缩放";
    }
}
