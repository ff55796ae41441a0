package com.dravavio.android.animator.utils;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dravavio.android.animator.FindAnimatorId;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One family of animations. Each public method marked with FindAnimatorId takes the target View
 * and returns its ObjectAnimator; funMap maps the id to that method.
 */
public abstract class BaseAnimation {

    protected Map<String, Method> funMap = new HashMap<>();

    public BaseAnimation() {
        for (Method method : getClass().getMethods()) {
            FindAnimatorId findAnimatorId = method.getAnnotation(FindAnimatorId.class);
            if (findAnimatorId != null) {
                funMap.put(findAnimatorId.id(), method);
            }
        }
    }

    public abstract ObjectAnimator switchAnimation(String id, View target, String type);

    public abstract String getAnimationType();
}
