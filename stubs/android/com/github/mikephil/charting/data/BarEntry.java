// Plain stand-in for the MPAndroidChart library, written for this project because the real
// library is not served here. It only holds what it is given and does no rendering.
package com.github.mikephil.charting.data;

/**
 * One bar: its x position and height.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
