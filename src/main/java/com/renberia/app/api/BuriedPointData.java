package com.renberia.app.api;

/**
 * Tracking points reported through MobileAPI.updateUserPortrait; the constant names are the wire values.
 */
public enum BuriedPointData {
    用户由对话页沉浸模式退出,
    用户由对话页非沉浸模式退出,
    对话页_用户点击打开背景图
}
