package com.dravavio.tool.fragmentbean;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 描述一个 Fragment: 标签, 类名与参数. 由 FragmentBeans 查找或创建.
 */
public class FragmentBean<T extends Fragment> {

    private final String tag;
    final String fragmentClassName;
    final Bundle args;

    /**
     * @param tag               标签, 为 null 时使用类名
     * @param fragmentClassName Fragment 的类名
     * @param args              参数, 可为 null
     */
    public FragmentBean(String tag, String fragmentClassName, Bundle args) {
        this.tag = tag;
        this.fragmentClassName = fragmentClassName;
        this.args = args;
    }

    public String getFragmentTag() {
        return tag != null ? tag : fragmentClassName;
    }
}
