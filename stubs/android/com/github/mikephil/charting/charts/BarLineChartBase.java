// Plain stand-in for the MPAndroidChart library, written for this project because the real
// library is not served here. It only holds what it is given and does no rendering.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Common part of the line and bar charts: keeps the data, axes, legend, marker, listener,
 * settings and the last highlight. Draws only the "no data" text while no data is set.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    private T data;
    private Highlight[] highlighted;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription = "";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private float maxHighlightDistance = 500f;
    private int animationDurationX = 0;

    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        noDataPaint.setColor(0xFF000000);
    }

    // ---- data ----

    /** Replaces the data and clears any highlight. */
    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    // ---- highlight ----

    /**
     * Highlights the entry of data set dataSetIndex whose x equals x, or the nearest one. With
     * nothing to highlight the highlight is cleared. When callListener is true the listener hears
     * of it.
     */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Entry found = null;
        IDataSet<? extends Entry> set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        if (set != null) {
            float bestDistance = Float.MAX_VALUE;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(e.getX() - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    found = e;
                }
            }
        }

        if (found == null) {
            highlighted = null;
            if (callListener && listener != null) {
                listener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(found.getX(), found.getY(), dataSetIndex);
            highlighted = new Highlight[]{highlight};
            if (callListener && listener != null) {
                listener.onValueSelected(found, highlight);
            }
        }
        invalidate();
    }

    /** The current highlight, or null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public void setMaxHighlightDistance(float distance) {
        this.maxHighlightDistance = distance;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    // ---- marker and listener ----

    /** Kept because the app calls it. */
    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    // ---- axes and legend ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    // ---- texts ----

    /** Kept because the app calls it. */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Kept because the app calls it; shown under the "no data" text. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
    }

    // ---- settings ----

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** Turns scaling on or off for both axes. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Nothing is animated; the duration is only kept. */
    public void animateX(int durationMillis) {
        this.animationDurationX = durationMillis;
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            return;
        }
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        canvas.drawText(noDataText, x, y, noDataPaint);
        if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
            canvas.drawText(noDataTextDescription, x, y + noDataPaint.getTextSize() * 1.5f, noDataPaint);
        }
    }
}
