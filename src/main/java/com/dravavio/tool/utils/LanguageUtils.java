/*
 * Returns the locale of the application context's current configuration, as utilcode reads it.
 */
package com.dravavio.tool.utils;

import java.util.Locale;

/**
 * App 当前语言.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    public static Locale getAppContextLanguage() {
        return com.blankj.utilcode.util.LanguageUtils.getAppContextLanguage();
    }
}
