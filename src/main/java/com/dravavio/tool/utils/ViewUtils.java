/*
 * Collects every view of a given class in a view tree by a recursive depth-first walk.
 */
package com.dravavio.tool.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View 树工具.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 按先序遍历返回 root (含自身) 下所有 clazz 类型的 View.
     */
    public static <T extends View> List<T> getAllSomeView(View root, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        collect(root, clazz, result);
        return result;
    }

    private static <T extends View> void collect(View view, Class<T> clazz, List<T> result) {
        // A null root, or a null child, adds nothing instead of failing.
        if (view == null) {
            return;
        }
        // isInstance also matches subclasses, so asking for TextView returns Buttons too.
        if (clazz.isInstance(view)) {
            result.add(clazz.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), clazz, result);
            }
        }
    }
}
