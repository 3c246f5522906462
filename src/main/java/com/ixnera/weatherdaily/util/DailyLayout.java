package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws the 14 daily highs and lows as two lines with their values, on HourlyLayout's columns.
 */
public class DailyLayout extends HourlyLayout {

    public DailyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(float[] high, float[] low) {
        setLines(high, low);
    }
}
