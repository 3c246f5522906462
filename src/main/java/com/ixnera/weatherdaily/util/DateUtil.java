package com.ixnera.weatherdaily.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Today as "MM月dd日", from the device clock.
     */
    public static String getDate() {
        return new SimpleDateFormat("MM月dd日").format(new Date());
    }

    /**
     * Today's week day, "周日" to "周六".
     */
    public static String getWeek() {
        return ConvertUtil.DateToWeek(new Date());
    }
}
