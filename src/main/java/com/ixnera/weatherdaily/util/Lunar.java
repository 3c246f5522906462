package com.ixnera.weatherdaily.util;

import java.util.Calendar;

/**
 * The lunar date of a calendar day; cn.6tail's lunar calendar does the work.
 */
public class Lunar {

    private com.nlf.calendar.Lunar lunar;

    public Lunar(Calendar calendar) {
        lunar = com.nlf.calendar.Lunar.fromDate(calendar.getTime());
    }

    /**
     * The lunar month and day in Chinese, e.g. 冬月初八.
     */
    @Override
    public String toString() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
