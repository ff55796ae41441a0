package com.renberia.app.utils;

import com.dravavio.tool.utils.SPUtils;

/**
 * Tells whether a one-time event (stored as a true flag under its key) has already happened.
 */
public class SPQueryFirstUtil {

    /**
     * True once the flag under key has been set to true; false before that.
     */
    public static boolean queryIsFirst(String key) {
        return SPUtils.getInstance().getBoolean(key, false);
    }
}
