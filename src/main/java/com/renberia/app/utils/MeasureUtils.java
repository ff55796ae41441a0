package com.renberia.app.utils;

import android.view.View;

/**
 * Measuring helpers for custom views.
 */
public class MeasureUtils {

    /**
     * The size a measure spec allows: its size when exact, at most it when bounded, else defaultSize.
     */
    public static int measureView(int measureSpec, int defaultSize) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        return defaultSize;
    }
}
