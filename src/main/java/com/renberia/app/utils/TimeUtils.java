/*
 * Small time helpers: they convert a millisecond timestamp to a Date cut to whole seconds, format
 * a duration as hh:mm:ss, and place one time against the midnight that starts another time's day.
 * They also read today's start and the current time. The Long overload of isYesterday runs both
 * values through TimeStamp2Date before the Date overload compares them.
 */
package com.renberia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static Date TimeStamp2Date(Long timestampString){
        Long timestamp = timestampString;
        // Formatting and parsing back drops the milliseconds. The format uses Locale.CHINA and the
        // parse uses the default locale, both in the default time zone. Both strings are printed
        // to System.err, and null is returned if the parse fails.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timestamp));
        System.err.println(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = simpleDateFormat.parse(date);
            System.err.println(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String formatTime(long time){
        // Example: 3725000 ms is 3725 s, which gives 01:02:05. Hours are not capped at 24, so
        // 90000 s gives 25:00:00.
        time = time/1000;



        //秒
        long sec = time % 3600 % 60;

        //分
        long min = time % 3600 / 60;

        //时
        long hr = time / 3600;

        return String.format("%02d:%02d:%02d", hr,min,sec);
    }


    public static int isYesterday(Long time1, Long time2) {
        // A null Date from a failed conversion reaches the Date overload, where any exception
        // returns 0.
        Date date1 = TimeUtils.TimeStamp2Date(time1);
        Date date2 = TimeUtils.TimeStamp2Date(time2);
        return isYesterday(date1,date2);
    }



    public static int isYesterday(Date date, Date nowTime) {
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String nowTimeFormat = null;
            Date nowDate1 = null;
            nowTimeFormat = dateFormat.format(nowTime);
            // nowTime is cut to midnight at the start of its day. The result is 0 if date falls in
            // the 24 hours before that midnight (midnight itself excluded, the point 24 hours
            // earlier included), -1 if date is at or after it, and 1 if earlier. Example: nowTime
            // at 15:00 and date at 20:00 the day before gives 0.
            nowDate1 = dateFormat.parse(nowTimeFormat);
            //java中日期差一天时间毫秒值为86400000
            if (nowDate1.getTime() - date.getTime() > 0 && nowDate1.getTime() - date.getTime() <= 86400000) {
                return 0;
            } else {
                if (nowDate1.getTime() - date.getTime() <= 0) {
                    return -1;
                }else {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (nowTime == null) {
                nowTime = new Date();
            }
        }

        return 0;//其它时间
    }

    /**
     * 获取当天的开始时间
     * @return 当天开始时间的毫秒值
     */
    public static long getTodayStartTime(){
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY rather than HOUR, so the result is midnight whether the current time is AM
        // or PM.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取当前时间
     * @return 当前时间的毫秒值
     */
    public static long getRealTime(){
        return System.currentTimeMillis();
    }
}
