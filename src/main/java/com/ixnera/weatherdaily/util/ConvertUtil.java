/*
 * Static helpers that parse dates and numbers from text, turning bad input into null or a fallback
 * value; only ConverToDate throws.
 */
package com.ixnera.weatherdaily.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConvertUtil
{
    /**
     * Expects yyyy-MM-dd and throws ParseException otherwise; default lenient parsing rolls a
     * month of 13 into the next year.
     */
    public static Date ConverToDate(String dateString) throws Exception{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.parse(dateString);
    }

    public static String DateToWeek(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday gives 2 - 1 = 1, the
        // second weekDays entry.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
        if (w < 0 || w > 6)
            return null;
        return weekDays[w];
    }

    /**
     * Null or empty text returns defVal, and unparsable text keeps it, e.g. ("3.5", 0f) gives 3.5f
     * and ("abc", 0f) gives 0f.
     */
    public static float convertToFloat(String num, float defVal) {
        if (TextUtils.isEmpty(num))
            return defVal;

        float result = defVal;
        try {
            result = Float.parseFloat(num);
        } catch (Exception e) {
        }

        return result;
    }

    public static double convertToDouble(String num, double defVal) {
        if (TextUtils.isEmpty(num))
            return defVal;

        double result = defVal;
        try {
            result = Double.parseDouble(num);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same pattern, but Integer.parseInt rejects decimals and overflow, so "12.0" or "3000000000"
     * returns defVal.
     */
    public static int convertToInt(String num, int defVal) {
        if (TextUtils.isEmpty(num))
            return defVal;

        int result = defVal;
        try {
            result = Integer.parseInt(num);
        } catch (Exception e) {
        }

        return result;
    }
}
