/*
 * Turns a FragmentBean into a Fragment: findFragment looks it up by tag in a FragmentManager,
 * newFragment builds it by reflection from the class name and attaches the bean's arguments, and
 * findOrNewFragment tries the first before the second.
 */
package com.dravavio.tool.fragmentbean;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 按 FragmentBean 查找已有的 Fragment (例如重建后恢复的), 或新建一个.
 */
public final class FragmentBeans {

    private FragmentBeans() {
    }

    public static Fragment findFragment(FragmentManager fm, FragmentBean<?> bean) {
        // The tag falls back to the class name, so two untagged beans of the same class find the
        // same fragment.
        return fm.findFragmentByTag(bean.getFragmentTag());
    }

    public static Fragment newFragment(FragmentBean<?> bean) {
        try {
            // Needs a public no-argument constructor, as getConstructor finds only public ones.
            Fragment fragment = (Fragment) Class.forName(bean.fragmentClassName).getConstructor().newInstance();
            // Null args leave the new fragment without arguments rather than an empty Bundle.
            if (bean.args != null) {
                fragment.setArguments(bean.args);
            }
            return fragment;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked exception, so callers need no try block.
            throw new IllegalStateException("Cannot instantiate " + bean.fragmentClassName, e);
        }
    }

    public static Fragment findOrNewFragment(FragmentManager fm, FragmentBean<?> bean) {
        Fragment fragment = findFragment(fm, bean);
        // A found fragment keeps its own arguments; bean.args are applied only to a new one.
        return fragment != null ? fragment : newFragment(bean);
    }
}
