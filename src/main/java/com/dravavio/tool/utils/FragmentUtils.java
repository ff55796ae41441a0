/*
 * Forwards one fragment add transaction to utilcode, passing the manager, fragment, container id,
 * tag and both flags through unchanged.
 */
package com.dravavio.tool.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment 事务, 交给 utilcodex 的 FragmentUtils.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void add(FragmentManager fm, Fragment add, int containerId, String tag,
                           boolean isHide, boolean isAddStack) {
        com.blankj.utilcode.util.FragmentUtils.add(fm, add, containerId, tag, isHide, isAddStack);
    }
}
