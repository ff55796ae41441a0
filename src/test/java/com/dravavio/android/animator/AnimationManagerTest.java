/*
 * Calls the shared AnimationManager with type and id strings for one ImageView. A known pair must
 * yield an animator on the rotation property, and an unknown id or an unknown type must yield
 * null.
 */
package com.dravavio.android.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An animation string's type picks the family and its id the marked method; unknown ones give null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationManagerTest {

    @Test
    public void findsTheMarkedMethodByTypeAndId() {
        ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
        AnimationManager manager = AnimationManager.getInstance();

        assertEquals("rotation", manager.switchAnimation("旋转", "中心旋转", imageView, "u").getPropertyName());
        // A known type with an id it does not mark gives null.
        assertNull(manager.switchAnimation("旋转", "上下飘", imageView, "u"));
        // A type that is not recognised gives null, whatever the id.
        assertNull(manager.switchAnimation("飘", "上下飘", imageView, "u"));
    }
}
