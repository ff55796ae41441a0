/*
 * A singleton registry that builds one instance of each animation family when the class loads and
 * indexes them by the type name each reports. switchAnimation trims the type and the id, looks up
 * the family and delegates the building of the animator to it.
 */
package com.dravavio.android.animator;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import com.dravavio.android.animator.utils.BaseAnimation;
import com.dravavio.android.animator.utils.RotationUtils;
import com.dravavio.android.animator.utils.ScaleUtils;
import com.dravavio.android.animator.utils.ScrewingInUtils;
import com.dravavio.android.animator.utils.ShakeUtils;
import com.dravavio.android.animator.utils.TranslationUtils;
import com.dravavio.android.animator.utils.TurnUtils;
import com.dravavio.android.animator.utils.UnfoldUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the animation family by its type name (旋转, 缩放, ...) and asks it for the animator with
 * the given id.
 */
public class AnimationManager {

    private static final AnimationManager instance = new AnimationManager();

    /**
     * The map is keyed by getAnimationType(), so two families reporting the same type would leave
     * only the one registered later.
     */
    private final Map<String, BaseAnimation> animationMap = new HashMap<>();

    public static AnimationManager getInstance() {
        return instance;
    }

    private AnimationManager() {
        BaseAnimation[] animations = {new RotationUtils(), new ScaleUtils(), new ScrewingInUtils(),
                new ShakeUtils(), new TranslationUtils(), new TurnUtils(), new UnfoldUtils()};
        for (BaseAnimation animation : animations) {
            animationMap.put(animation.getAnimationType(), animation);
        }
    }

    /**
     * Returns null when the type or the id is unknown.
     */
    public ObjectAnimator switchAnimation(String type, String id, ImageView imageView, String url) {
        // A null type is looked up as the null key instead of throwing. Surrounding whitespace in
        // the type is ignored.
        BaseAnimation animation = animationMap.get(type == null ? null : type.trim());
        if (animation == null || id == null) {
            return null;
        }
        // The id is trimmed, so " spin " and "spin" ask the family for the same animator.
        return animation.switchAnimation(id.trim(), imageView, type);
    }
}
