/*
 * Reads the current time, formats a date by a pattern or milliseconds by utilcode's default
 * pattern, and checks whether a time falls on today.
 */
package com.dravavio.tool.utils;

import java.util.Date;

/**
 * 时间工具, 默认格式 "yyyy-MM-dd HH:mm:ss".
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static Date getNowDate() {
        return com.blankj.utilcode.util.TimeUtils.getNowDate();
    }

    /**
     * pattern is a SimpleDateFormat pattern string.
     */
    public static String date2String(Date date, String pattern) {
        return com.blankj.utilcode.util.TimeUtils.date2String(date, pattern);
    }

    public static boolean isToday(long millis) {
        return com.blankj.utilcode.util.TimeUtils.isToday(millis);
    }

    public static String millis2String(long millis) {
        return com.blankj.utilcode.util.TimeUtils.millis2String(millis);
    }
}
