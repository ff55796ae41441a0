package com.renberia.app.utils;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * MD5 digests as hex text.
 */
public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null or empty text.
     */
    public static String MD5Lower(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
