/*
 * Drives the graph screen under Robolectric and checks what it shows. showGraph puts a prepared
 * GraphInfo into the ActivityParameter singleton before the activity is built, so the screen
 * starts from those entries. serve writes channel data that a reload or an auto refresh fetches
 * instead. Each test sets preferences, builds GraphViewActivity, reads the labels and chart, then
 * reloads and checks that counts and labels follow the served data.
 */
package com.sylarex.thingview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.GraphEntry;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.R;
import com.sylarex.thingview.activities.GraphViewActivity;

import java.io.IOException;
import java.util.Date;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GraphViewFragmentTest extends AppTestBase {

    /** A graph of channel 1 field 1 holding the values one minute apart. */
    private void showGraph(GraphInfo.GraphType type, float... values) {
        GraphInfo g = new GraphInfo();
        g.setServerUrl(server.getUrl());
        g.setChannelId("1");
        g.setFieldIndex(1);
        g.setFieldName("Outdoor temperature");
        g.setChannelName("Roof");
        g.setGraphType(type);
        for (int i = 0; i < values.length; i++) {
            GraphEntry e = new GraphEntry();
            // Entries start at a fixed instant and step 60000 ms, so highlighted x values are
            // seconds from the first entry: index 1 gives 60, index 2 gives 120, index 3 gives
            // 180.
            e.setCreatedAt(new Date(1700000000000L + i * 60000L));
            e.setValue(values[i]);
            g.getEntries().add(e);
        }
        ActivityParameter.getInstance().setGraphInfo(g);
    }

    /** Serves channel 1 with one field1 value per entry, a minute apart, the last one now. */
    private void serve(String... values) throws IOException {
        StringBuilder e = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // minutesAgo gets values.length - i, so with two values it gets 2 and then 1, and
            // entries are written oldest first.
            e.append(i > 0 ? "," : "").append("{'created_at':'").append(minutesAgo(values.length - i))
                    .append("','field1':'").append(values[i]).append("'}");
        }
        writeData("{'channels':[{'id':1,'public':true,'field1':'Temp','entries':[" + e + "]}],'users':[]}");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first highlight after the click; getHighlighted is null when nothing is
     * highlighted, so this then throws.
     */
    private static float clickAndHighlight(Activity a, int id) {
        a.findViewById(id).performClick();
        return ((BarLineChartBase<?>) a.findViewById(R.id.chart1)).getHighlighted()[0].getX();
    }

    @Test
    public void showsValuesHighlightsThemAndReloads() throws IOException {
        showGraph(GraphInfo.GraphType.Line, 5, 1, 9, 3);
        GraphViewActivity a = Robolectric.buildActivity(GraphViewActivity.class).setup().get();
        BarLineChartBase<?> chart = a.findViewById(R.id.chart1);

        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("4 values", text(a, R.id.tvValueCount));
        assertEquals("Min 1.00", text(a, R.id.btnMin));
        assertEquals("Max 9.00", text(a, R.id.btnMax));
        assertEquals("Last 3.00", text(a, R.id.btnLast));
        assertEquals("3.0", text(a, R.id.tvOverlayLastValue));
        assertEquals(60f, clickAndHighlight(a, R.id.btnMin), 0);
        assertEquals(120f, clickAndHighlight(a, R.id.btnMax), 0);
        assertEquals(180f, clickAndHighlight(a, R.id.btnLast), 0);
        assertEquals(View.GONE, a.findViewById(R.id.fabHistory).getVisibility());

        // After the reload only the two served values remain: the minimum 2 is the first entry, so
        // its x is 0, and 1234.7 shows as "Max 1234".
        serve("2", "1234.7");
        a.findViewById(R.id.fabReload).performClick();
        waitFor(() -> text(a, R.id.tvValueCount).equals("2 values"));
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("Max 1234", text(a, R.id.btnMax));
        assertEquals(0f, clickAndHighlight(a, R.id.btnMin), 0);
    }

    @Test
    public void columnsWithoutOverlayShowMarkerAndReloadErrorsToast() {
        // commit writes the preference synchronously, so the overlay is already off when the
        // activity below is built, which the empty overlay text relies on.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(Constants.PREFERENCE_OVERLAY, false).commit();
        showGraph(GraphInfo.GraphType.Columns, 5, 150.25f, 3);
        GraphViewActivity a = Robolectric.buildActivity(GraphViewActivity.class).setup().get();
        BarChart chart = a.findViewById(R.id.chart1);

        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The max 150.25 is at index 1, hence x 60 below, and it shows as "Max 150.2".
        assertEquals("Max 150.2", text(a, R.id.btnMax));
        assertEquals("", text(a, R.id.tvOverlayLastValue));
        assertEquals(60f, clickAndHighlight(a, R.id.btnMax), 0);
        chart.highlightValue(120, 0, true);
        // x 120 selects the third entry, value 3, and with the listener called the marker's first
        // line shows the field name cut to its first ten characters plus "...".
        assertEquals("Outdoor te... : 3.0", ((TextView) chart.getMarkerView().findViewById(R.id.tvLine1)).getText());
        // a point near the top: the marker above it stays inside the chart
        float[] shift = new float[1];
        // The canvas keeps the most negative vertical translate. The base draw moves by the offset
        // point and then back by its negation, so any non-zero net y would record a negative dy; 0
        // means the marker is drawn at y 0 for a point 2 pixels from the top.
        chart.getMarkerView().draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                shift[0] = Math.min(shift[0], dy);
                super.translate(dx, dy);
            }
        }, 10, 2);
        assertEquals(0f, shift[0], 0);

        // This test wrote no channel data, so the reload is expected to fail with an error toast
        // while the three shown values stay.
        a.findViewById(R.id.fabReload).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals("3 values", text(a, R.id.tvValueCount));
    }

    @Test
    public void autoRefreshReloadsByItself() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(Constants.PREFERENCE_AUTOREFRESH, true)
                .putString(Constants.PREFERENCE_TIME, "1").commit();
        // The screen starts with one value, so "2 values" shows that a refresh fetched the served
        // data without any click.
        showGraph(GraphInfo.GraphType.Line, 5);
        serve("1", "2");
        ActivityController<GraphViewActivity> ctl = Robolectric.buildActivity(GraphViewActivity.class).setup();
        GraphViewActivity a = ctl.get();
        GraphViewFragment f = (GraphViewFragment) a.getFragmentManager().findFragmentById(R.id.flGraphView);
        try {
            waitFor(() -> text(a, R.id.tvValueCount).equals("2 values"));
            serve("1", "2", "7");
            waitFor(() -> text(a, R.id.tvValueCount).equals("3 values"));
            assertEquals("Last 7.00", text(a, R.id.btnLast));
        } finally {
            // Tearing down in finally stops the refresh timer even when a wait fails.
            ctl.pause().stop().destroy();
        }
        // leaving the screen stops the timer
        assertThrows(IllegalStateException.class, () -> f.autoRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
