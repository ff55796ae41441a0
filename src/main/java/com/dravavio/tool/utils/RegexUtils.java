/*
 * Checks whether input looks like a mobile number using utilcode's simple pattern.
 */
package com.dravavio.tool.utils;

/**
 * 正则校验.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return com.blankj.utilcode.util.RegexUtils.isMobileSimple(input);
    }
}
