package com.renberia.app.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * Black with the given opacity (0 clear .. 1 opaque), as an ARGB colour.
     */
    public static int getAlpha(Context context, float transparency) {
        return Color.argb(Math.round(transparency * 255), 0, 0, 0);
    }
}
