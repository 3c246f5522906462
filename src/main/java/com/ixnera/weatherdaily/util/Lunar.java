package com.ixnera.weatherdaily.util;

import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The lunar date of the calendar's day, as the calendar shows it; cn.6tail's lunar calendar does
 * the work.
 */
public class Lunar {

    private com.nlf.calendar.Lunar lunar;

    public Lunar(Calendar calendar) {
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /**
     * The lunar month and day in Chinese, e.g. 冬月初八.
     */
    @Override
    public String toString() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
