/*
 * Two ways to toast: show for a plain short toast, or make for a styled one whose setters chain on
 * a single wrapped utilcode toast until customShow displays it.
 */
package com.dravavio.tool.utils;

/**
 * Toast 提示, 交给 utilcodex 的 ToastUtils. make() 返回可设置样式的 Toast, 以 customShow 显示.
 */
public final class ToastUtils {

    /**
     * One utilcode toast per make call; styles set on it apply only to that toast.
     */
    private final com.blankj.utilcode.util.ToastUtils toast;

    private ToastUtils(com.blankj.utilcode.util.ToastUtils toast) {
        this.toast = toast;
    }

    public static void show(CharSequence text) {
        com.blankj.utilcode.util.ToastUtils.showShort(text);
    }

    public static ToastUtils make() {
        return new ToastUtils(com.blankj.utilcode.util.ToastUtils.make());
    }

    public ToastUtils setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public ToastUtils setBgColor(int color) {
        toast.setBgColor(color);
        return this;
    }

    public ToastUtils setTextColor(int color) {
        toast.setTextColor(color);
        return this;
    }

    public void customShow(CharSequence text) {
        toast.show(text);
    }
}
