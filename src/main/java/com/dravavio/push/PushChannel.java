package com.dravavio.push;

/**
 * Vendor push channels PushManager can open.
 */
public enum PushChannel {
    Xiaomi,
    Huawei,
    Vivo,
    Oppo,
    Honor,
    Meizu
}
