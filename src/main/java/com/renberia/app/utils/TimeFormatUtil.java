/*
 * Turns millisecond timestamps into short Chinese relative labels and parses date strings back
 * into timestamps. getFormatTime counts the whole days elapsed and compares day-of-month numbers
 * through dayBefore to pick 今天, 昨天, 前天 or N天前; past 30 days it falls back to the date part of a
 * formatted string. getHumanReadableTime compares day, month and year fields together with
 * fractional elapsed days, and past 30 whole days returns a yyyy-MM-dd date. getTimeStamp picks
 * one of three patterns by index.
 */
package com.renberia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtil {
    public static String getFormatTime(long time) {
        Date date = new Date(time);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());

        Calendar dateCalendar = Calendar.getInstance();

        dateCalendar.setTime(date);

        int month = dateCalendar.get(Calendar.MONTH);

        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);

        int Currmonth = mCalendar.get(Calendar.MONTH);

        int Currday = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Whole days and whole hours elapsed, truncated toward zero.
        int betweenDays = (int) ((mCalendar.getTimeInMillis() - date.getTime()) / (1000 * 3600 * 24));

        int betweenHours = (int) ((mCalendar.getTimeInMillis() - date.getTime()) / (1000 * 3600));

        // split[0] below is the text before the first space of this string.
        final String date1 = com.dravavio.tool.utils.TimeUtils.millis2String(time);

        String[] split = date1.split(" ");
        if (betweenDays<31){
            switch (betweenDays){
                // Zero elapsed days can still be yesterday's date. For example, 23:00 yesterday
                // seen at 08:00 today is 9 hours, so 0 days, but day is the day before, giving
                // "昨天".
                case 0:
                    if (day==dayBefore(mCalendar, 1)) {
                        return "昨天";
                    }else{
                        return "今天";
                    }
                case 1:
                    // One elapsed day can still be two calendar days back. For example, 22:00 two
                    // days ago seen at 08:00 today is 34 hours, which truncates to 1 day, but day
                    // equals dayBefore(now, 2), giving "前天".
                    if (day==dayBefore(mCalendar, 2)) {
                        return "前天";
                    }else{
                        return "昨天";
                    }
                case 2:
                    // Likewise, 2 elapsed days whose day matches three days back gives "3天前".
                    if (day==dayBefore(mCalendar, 3)){
                        return "3天前";
                    }else{
                        return "前天";
                    }
                // Across a month boundary, the first iteration returns the whole-day count. Within
                // one month, only calendar gaps of 3 to 30 days give a label. Anything else
                // returns an empty string.
                default:
                    //结束循环
                    for (int i=3;i<31;i++){
                        // Within one month this matches the calendar gap. For example, a time on
                        // the 12th seen on the 20th matches at i = 8 and gives "8天前".
                        if (month==Currmonth){
                            if (day==(Currday-i)) return i+"天前";
                        }else{
                            if (betweenHours>0){
                                return betweenDays+"天前";
                            }
                        }
                    }
                    return "";
            }
        }else{
            // 31 or more whole days gives the text before the first space.
            return split[0];
        }
    }

    /**
     * The "today" and "yesterday" checks compare day, month and year.
     */
    public static String getHumanReadableTime(long mTime) {
        // 获取时间差 毫秒
        long subTime = System.currentTimeMillis() - mTime;

        // 转化为秒
        subTime /= 1000;

        // Day, month and year are compared together below, so the same day number in a different
        // month or year never counts as today.
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(new Date(mTime));
        int oldDay = oldCalendar.get(Calendar.DAY_OF_MONTH);
        int oldMonth = oldCalendar.get(Calendar.MONTH);
        int oldYear = oldCalendar.get(Calendar.YEAR);

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        int nowYear = nowCalendar.get(Calendar.YEAR);

        //转化为小时
        long hourSubTime = subTime / 60 / 60;
        //转化为天
        long daySubTime = hourSubTime / 24;
        // 转化为带小数的天数
        float realDay = (float) hourSubTime / 24;

        if (oldDay == nowDay && oldMonth == nowMonth && oldYear == nowYear) {
            //当天
            return "今天";
        } else if ((realDay > 0.5 && realDay < 1) || (oldDay == nowDay - 1 && oldMonth == nowMonth && oldYear == nowYear)
                || (realDay >= 0 && realDay < 2 && oldMonth != nowMonth && oldDay == dayBefore(nowCalendar, 1))) {
            //隔天 大于12小时
            return "昨天";
        } else if ((realDay > 1 && realDay < 2) || (oldDay == nowDay - 2 && oldMonth == nowMonth && oldYear == nowYear)) {
            // 前天
            return "前天";
        } else if (daySubTime < 31) {
            // 小于31天检测
            return daySubTime + "天前";
        }else{
            // Reached at 31 or more whole days.
            return getFormattedTime(mTime, "yyyy-MM-dd");
        }
    }

    private static int dayBefore(Calendar now, int days) {
        // Works on a clone so the caller's calendar is not moved. add() rolls across months and
        // years, so one day before the 1st of March gives 28 or 29.
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    private static String getFormattedTime(long time, String formatStr) {
        // Uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(new Date(time));
    }

    public static long getTimeStamp(String time,int type){

        // type indexes this array: 0 for seconds, 1 for minutes, 2 for the date only. Any other
        // value throws ArrayIndexOutOfBoundsException, and a string that fails to parse returns 0.
        String[] sdfs = new String[]{"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm","yyyy-MM-dd"};

        SimpleDateFormat sdf = new SimpleDateFormat(sdfs[type]);
        long l = 0;
        try {
            Date parse = sdf.parse(time);

            l = parse.getTime();
            return l;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return l;
    }
}
