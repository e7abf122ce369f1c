/*
 * Turns chart x values, stored as seconds after a base time, back into date-time labels for an
 * axis, using a Joda-Time pattern given at construction.
 */
package com.sylarex.thingview.adapters;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import org.joda.time.DateTime;

public class MyAxisValueFormatter implements AxisValueFormatter {
    private String format;
    private long secondsInFirstDate;

    public MyAxisValueFormatter(String format, long secondsInFirstDate) {
        this.format = format;
        this.secondsInFirstDate = secondsInFirstDate;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The fraction is dropped before the base is added. For example, 330.9 with a base of 1000
        // gives 1330 seconds, or 1,330,000 ms, formatted in the default time zone.
        long seconds = (long) value + secondsInFirstDate;
        DateTime dateTime = new DateTime(seconds * 1000);
        return dateTime.toString(format);
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
