/*
 * Makes an ArrayList from a varargs list of elements through utilcodex's CollectionUtils.
 */
package com.dravavio.tool.utils;

import java.util.ArrayList;

/**
 * 集合工具.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... array) {
        return com.blankj.utilcode.util.CollectionUtils.newArrayList(array);
    }
}
