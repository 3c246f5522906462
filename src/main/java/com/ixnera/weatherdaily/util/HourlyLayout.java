/*
 * Custom view that plots one or more temperature series. setLines stores them and requests layout
 * and a redraw. onMeasure sizes the width from the point count. onDraw scales every value between
 * the shared minimum and maximum into a vertical band.
 */
package com.ixnera.weatherdaily.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the 24 hourly temperatures as a line, each point with its value, one STEP_DP column per
 * point so it lines up with rows of the same width.
 */
public class HourlyLayout extends View {

    /**
     * Column width in dp; 24 points make the view 1536 dp wide.
     */
    private static final int STEP_DP = 64;
    private static final int[] LINE_COLORS = {0xFFFFB74D, 0xFF81D4FA};

    /**
     * Empty until data is set, so the view measures zero wide and draws nothing.
     */
    private float[][] lines = new float[0][];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public HourlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void initData(float[] temperatures) {
        setLines(temperatures);
    }

    /**
     * Each array is one line; all share one scale.
     */
    protected void setLines(float[]... values) {
        lines = values;
        // Layout is requested because the width depends on the number of points.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int points = lines.length == 0 ? 0 : lines[0].length;
        setMeasuredDimension((int) (points * STEP_DP * density),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float[] line : lines) {
            for (float value : line) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        float step = STEP_DP * density;
        float top = 24 * density;
        float bottom = getHeight() - 12 * density;
        for (int l = 0; l < lines.length; l++) {
            paint.setColor(LINE_COLORS[l % LINE_COLORS.length]);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < lines[l].length; i++) {
                float x = step * i + step / 2;
                // Maps the minimum to the bottom and the maximum to the top; e.g. with min 10 and
                // max 20, a value of 15 sits halfway. When all values are equal they are drawn at
                // mid-height, which avoids a division by zero.
                float y = max == min ? (top + bottom) / 2 : bottom - (lines[l][i] - min) / (max - min) * (bottom - top);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                canvas.drawCircle(x, y, 3 * density, paint);
                // The rounded value is printed 8 dp above its point; the 24 dp top margin leaves
                // room for the highest label.
                canvas.drawText(Math.round(lines[l][i]) + "°", x, y - 8 * density, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
