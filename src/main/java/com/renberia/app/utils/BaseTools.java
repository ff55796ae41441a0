/*
 * Two static helpers. One is a click-throttle check that keeps the last accepted click time in a
 * static field shared by every caller. The other splits a 15- or 18-character ID number into
 * birthday, age and sex strings in a map.
 */
package com.renberia.app.utils;

import android.text.TextUtils;

import com.dravavio.tool.utils.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BaseTools {

    /**
     * Shared across all callers, so an accepted tap in one place can make a tap elsewhere count as
     * fast.
     */
    private static long lastClickTime;

    /**
     * 判断是否快速点击，防止快速点击
     *
     * @param intervalMs 时间间隔
     */
    public static boolean isFastDoubleClick(int intervalMs, String tip) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Rejected clicks don't move lastClickTime. With intervalMs 500 and an accepted click at
        // 1000, a click at 1300 (gap 300) is rejected and one at 1600 (gap 600) is accepted. A
        // zero or negative gap is never fast.
        if (0 < timeD && timeD < intervalMs) {
            // 弹出快速点击的提示
            if (!TextUtils.isEmpty(tip)){
                ToastUtils.show(tip);
            }
            return true;
        }
        lastClickTime = time;

        return false;
    }



    /**
     * 根据身份证获取生日，性别，年龄
     *
     * @param idcode : 身份证号码
     * @return 返回生日、年龄、性别
     */
    public static Map<String, String> getBirthdayAgeSex(String idcode) {
        boolean bTrue = false;
        String strBirthday = "";
        String strAge = "";
        String strSex = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        char[] number = idcode.toCharArray();
        bTrue = true;
        // All 15 characters must be digits, but only the first 17 of 18, so the final character
        // may be a letter. A non-digit at the last checked position leaves bTrue false without
        // returning. That case, and any other length, yields three empty strings.
        if (number.length == 15) {
            for (int i = 0; i < number.length; i++) {
                if (!bTrue) {
                    return new HashMap<>();
                } else {
                    bTrue = Character.isDigit(number[i]);
                }
            }
        } else if (number.length == 18) {
            for (int i = 0; i < number.length - 1; i++) {
                if (!bTrue) {
                    return new HashMap<>();
                } else {
                    bTrue = Character.isDigit(number[i]);
                }
            }
        }
        if (bTrue && idcode.length() == 15) {
            strBirthday = "19" + idcode.substring(6, 8) + "-"
                    + idcode.substring(8, 10) + "-"
                    + idcode.substring(10, 12);
            // Odd sequence digits give "1" and even ones give "0". For example, a 15-character
            // number ending in 123 gives 123, which is odd, so "1".
            int i = Integer.parseInt(idcode.substring(idcode.length() - 3,
                    idcode.length()));
            if (i % 2 != 0) {
                strSex = "1";
            } else {
                strSex = "0";
            }
            // Age is the current year minus the birth year only, ignoring month and day. The
            // 15-character form always assumes a 19xx year.
            int age = year - Integer.parseInt("19"
                    + idcode.substring(6, 8));
            strAge = age + "";
        } else if (bTrue && idcode.length() == 18) {
            strBirthday = idcode.substring(6, 10) + "-"
                    + idcode.substring(10, 12) + "-"
                    + idcode.substring(12, 14);
            int i = Integer.parseInt(idcode.substring(idcode.length() - 4,
                    idcode.length() - 1));
            if (i % 2 != 0) {
                strSex = "1";
            } else {
                strSex = "0";
            }
            int age = year
                    - Integer.parseInt(idcode.substring(6, 10));
            strAge = age + "";
        }
        Map<String, String> result = new HashMap<>();
        result.put("birthday", strBirthday);
        result.put("age", strAge);
        result.put("sex", strSex);
        return result;
    }

}
