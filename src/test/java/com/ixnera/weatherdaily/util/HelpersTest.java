/*
 * Robolectric tests of the app's helpers: number parsing with a fallback default, date parsing and
 * weekday names, the lunar date text, the MD5 digest and the level filter of LogUtil.
 * LogUtil.level is static and shared across tests, so resetLevel restores VERBOSE after each one,
 * and the log tests read back what reached android.util.Log through ShadowLog.
 */
package com.ixnera.weatherdaily.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @After
    public void resetLevel() {
        LogUtil.level = LogUtil.VERBOSE;
    }

    @Test
    public void convertsNumbersAndFallsBackToTheDefault() {
        assertEquals(12.5f, ConvertUtil.convertToFloat("12.5", 0f), 0f);
        // Text that does not parse and null both give back the default, here 1 and 2.
        assertEquals(1f, ConvertUtil.convertToFloat("abc", 1f), 0f);
        assertEquals(2f, ConvertUtil.convertToFloat(null, 2f), 0f);
        assertEquals(-3.25, ConvertUtil.convertToDouble("-3.25", 0), 0);
        assertEquals(4.0, ConvertUtil.convertToDouble("", 4.0), 0);
        assertEquals(42, ConvertUtil.convertToInt("42", 0));
        // "3.0" is not accepted as an int, so the default 7 comes back instead of 3.
        assertEquals(7, ConvertUtil.convertToInt("3.0", 7));
    }

    @Test
    public void datesAndWeekDays() throws Exception {
        // 2020-03-02 was a Monday, 03-07 a Saturday and 03-08 a Sunday, so both ends of the week
        // are checked.
        assertEquals("周一", ConvertUtil.DateToWeek(ConvertUtil.ConverToDate("2020-03-02")));
        assertEquals("周日", ConvertUtil.DateToWeek(ConvertUtil.ConverToDate("2020-03-08")));
        assertEquals("周六", ConvertUtil.DateToWeek(ConvertUtil.ConverToDate("2020-03-07")));
        // A month/day/year layout must throw ParseException; getting to the AssertionError means
        // it was accepted.
        try {
            ConvertUtil.ConverToDate("03/02/2020");
            throw new AssertionError("parsed");
        } catch (ParseException expected) {
        }
        assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()), DateUtil.getDate());
        assertEquals(ConvertUtil.DateToWeek(new java.util.Date()), DateUtil.getWeek());
    }

    @Test
    public void lunarDateInChinese() {
        Calendar calendar = Calendar.getInstance();
        // late in the evening: the calendar's day counts, not Beijing's
        calendar.set(2020, Calendar.OCTOBER, 1, 23, 0);
        assertEquals("八月十五", new Lunar(calendar).toString());
        // set with three arguments keeps the 23:00 time from above; 2020-01-25 was the first day
        // of the lunar year.
        calendar.set(2020, Calendar.JANUARY, 25);
        assertEquals("正月初一", new Lunar(calendar).toString());
    }

    @Test
    public void md5OfTheKeyedContentInLowerCaseHex() {
        assertEquals("b54f2218a073557fb606adb11568ca91", Md5Utils.md5Encrypt("abc"));
        assertEquals("cea0b2cf12fe98dfd29bd6e0a96369bd", Md5Utils.md5Encrypt("天气"));
    }

    /**
     * Clears the log, sets the level, logs once at each of the five priorities under tag "t" and
     * returns the priorities that got through, in order.
     */
    private static List<Integer> loggedPriorities(int level) {
        ShadowLog.clear();
        LogUtil.level = level;
        LogUtil.v("t", "m");
        LogUtil.d("t", "m");
        LogUtil.i("t", "m");
        LogUtil.w("t", "m");
        LogUtil.e("t", "m");
        List<Integer> priorities = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t")) {
            priorities.add(item.type);
        }
        return priorities;
    }

    @Test
    public void logLevelLetsThroughItsLevelAndAbove() {
        assertEquals(java.util.Arrays.asList(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), loggedPriorities(LogUtil.VERBOSE));
        assertEquals(java.util.Arrays.asList(Log.WARN, Log.ERROR), loggedPriorities(LogUtil.WARN));
        assertEquals(java.util.Arrays.asList(Log.ERROR), loggedPriorities(LogUtil.ERROR));
        // NOTHING lets none of the five calls through.
        assertEquals(new ArrayList<Integer>(), loggedPriorities(LogUtil.NOTHING));
    }
}
