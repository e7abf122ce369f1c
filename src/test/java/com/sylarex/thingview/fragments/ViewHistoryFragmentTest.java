/*
 * Exercises the history screen: before each test eight field1 values, from 400 days ago to 30
 * minutes ago, are served and ViewHistoryActivity is opened on that channel. Tests load ranges
 * through the preset buttons, the custom options dialog and the quick compare dialog, each time
 * waiting for the value count and a hidden progress wheel. They then check counts, labels and
 * highlight positions; d4 and d3 fix local times in recent days so ranges and x values can be
 * traced exactly.
 */
package com.sylarex.thingview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.R;
import com.sylarex.thingview.activities.ViewHistoryActivity;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "xhdpi")
public class ViewHistoryFragmentTest extends AppTestBase {

    // local days 4 and 3 before today, one hour in
    private final DateTime d4 = DateTime.now().withTimeAtStartOfDay().minusDays(4).plusMinutes(65);
    /**
     * d3 falls at 01:00 on the day after d4, five minutes earlier in the day than d4 at 01:05.
     */
    private final DateTime d3 = d4.plusDays(1).minusMinutes(5);
    private Activity a;

    private void serve(String... timeValues) throws IOException {
        StringBuilder e = new StringBuilder();
        // Arguments come in pairs, time then value, so i steps by two.
        for (int i = 0; i < timeValues.length; i += 2) {
            e.append(i > 0 ? "," : "").append("{'created_at':'" + timeValues[i] + "','field1':'" + timeValues[i + 1] + "'}");
        }
        writeData("{'channels':[{'id':1,'read_api_key':'R1','field1':'Temp','entries':[" + e + "]}],'users':[]}");
    }

    @Before
    public void openHistory() throws IOException {
        // Entries oldest first: 400, 200 and 20 days ago, d4, d3, d3 plus ten minutes, 600 minutes
        // ago and 30 minutes ago.
        serve(minutesAgo(400 * 1440), "50", minutesAgo(200 * 1440), "4", minutesAgo(20 * 1440), "2", d4.toString(), "6",
                d3.toString(), "8", d3.plusMinutes(10).toString(), "1", minutesAgo(600), "3", minutesAgo(30), "5");
        GraphInfo g = new GraphInfo();
        g.setServerUrl(server.getUrl());
        g.setChannelId("1");
        g.setFieldIndex(1);
        g.setFieldName("Temp");
        g.setApiKey("R1");
        ActivityParameter.getInstance().setGraphInfo(g);
        a = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void loadBy(Runnable action, String count) {
        action.run();
        // Checking the progress wheel as well keeps the next step from starting while a load still
        // shows as running, even once the count text matches.
        waitFor(() -> text(R.id.tvValueCount).equals(count) && a.findViewById(R.id.progressWheel).getVisibility() != View.VISIBLE);
    }

    private Highlight highlightBy(int id) {
        a.findViewById(id).performClick();
        return ((LineChart) a.findViewById(R.id.lineChart)).getHighlighted()[0];
    }

    private void quickCompare(int presetId) {
        shadowOf(a).clickMenuItem(R.id.quick_compare);
        // Idling the main looper lets the shown dialog fragment attach before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("DIALOG_COMPARE_PRESETS"))
                .getView().findViewById(presetId).performClick();
    }

    private static long seconds(DateTime from, DateTime to) {
        return (to.getMillis() - from.getMillis()) / 1000;
    }

    @Test
    public void presetsLoadTheirRangeAndTimescaleGroupsIt() {
        int[] presets = {R.id.bHour, R.id.bDay, R.id.bYear, R.id.bMonth, R.id.bWeek};
        // The hour holds only the 30-minute entry, the day adds the one 600 minutes back, the week
        // adds d4, d3 and d3 plus ten, the month adds the one 20 days back, the year the one 200
        // days back.
        String[] counts = {"1 values", "2 values", "7 values", "6 values", "5 values"};
        for (int i = 0; i < presets.length; i++) {
            int id = presets[i];
            loadBy(() -> a.findViewById(id).performClick(), counts[i]);
        }
        // These labels come from the last preset, the week: first is d4's 6, min d3 plus ten's 1,
        // max d3's 8, last the newest 5.
        assertEquals("First 6.00", text(R.id.rbFirst));
        assertEquals("Min 1.00", text(R.id.rbMin));
        assertEquals("Max 8.00", text(R.id.rbMax));
        assertEquals("Last 5.00", text(R.id.rbLast));
        // x counts seconds from d4: min is one day and five minutes later, 86700; max 86100; first
        // 0.
        assertEquals(seconds(d4, d3.plusMinutes(10)), highlightBy(R.id.rbMin).getX(), 0);
        assertEquals(seconds(d4, d3), highlightBy(R.id.rbMax).getX(), 0);
        assertEquals(0f, highlightBy(R.id.rbFirst).getX(), 0);

        // 4 hour buckets: the two entries ten minutes apart share one
        loadBy(() -> ((Spinner) a.findViewById(R.id.spTimescale)).setSelection(6), "4 values");
    }

    private View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewHistoryOptionsDialog) a.getFragmentManager().findFragmentByTag("DIALOG_OPTIONS")).getView();
    }

    private static void pick(View dialog, int id, int position) {
        Spinner s = dialog.findViewById(id);
        // The touch down and cancel reach the spinner's touch handling as a tap would, without
        // opening the dropdown, before setSelection changes the choice.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        s.setSelection(position);
    }

    private static void pickDay(View dialog, DateTime day, int year, int month, int dayOfMonth) {
        // Position 0 is the current year and counts back one per year; month and day positions are
        // zero-based.
        pick(dialog, year, DateTime.now().getYear() - day.getYear());
        pick(dialog, month, day.getMonthOfYear() - 1);
        pick(dialog, dayOfMonth, day.getDayOfMonth() - 1);
    }

    private void accept(View dialog, String toast) {
        dialog.findViewById(R.id.bAccept).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customDialogChecksChoicesLoadsADayAndComparesTwo() {
        a.findViewById(R.id.bCustom).performClick();
        View d = dialog();
        ((Spinner) d.findViewById(R.id.spPeriodType)).setSelection(2);
        accept(d, "Day required");
        pick(d, R.id.spDay, 30);
        accept(d, "Year required");
        pick(d, R.id.spYearYear, 0);
        // Day position 30 is the 31st and month position 3 is April, which has 30 days, hence
        // "Invalid date".
        pick(d, R.id.spMonth, 3);
        accept(d, "Invalid date");

        pickDay(d, d3, R.id.spYearYear, R.id.spMonth, R.id.spDay);
        // d3's day holds the entries at 01:00 and 01:10, so two values with 8 first.
        loadBy(() -> d.findViewById(R.id.bAccept).performClick(), "2 values");
        assertEquals("First 8.00", text(R.id.rbFirst));

        a.findViewById(R.id.bCustom).performClick();
        View d2 = dialog();
        d2.findViewById(R.id.cbCompare).performClick();
        pickDay(d2, d4, R.id.spYearCompare, R.id.spMonthCompare, R.id.spDayCompare);
        // The compared d4 day holds one entry, 6, hence "2 + 1 values".
        loadBy(() -> d2.findViewById(R.id.bAccept).performClick(), "2 + 1 values");
        assertEquals(2, ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSetCount());
        // the compared day's entry is placed on the chosen day
        Highlight first = highlightBy(R.id.rbFirst);
        assertEquals(1, first.getDataSetIndex());
        // d4 plus one day is d3's date at 01:05, so x is 3900 seconds after that day's midnight,
        // the compared entry's time of day.
        assertEquals(seconds(d3.withTimeAtStartOfDay(), d4.plusDays(1)), first.getX(), 0);
    }

    @Test
    public void quickCompareTodayVsYesterdayLoadsTwoSeries() throws IOException {
        DateTime noon = DateTime.now().withTimeAtStartOfDay().plusHours(12);
        serve(noon.minusDays(1).toString(), "2", noon.toString(), "1");
        quickCompare(R.id.bTodayVsYesterday);
        waitFor(() -> text(R.id.tvValueCount).equals("1 + 1 values"));
        assertEquals(2, ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSetCount());
    }

    @Test
    public void yearPresetSpansWholeCalendarYearsAroundLeapYears() {
        try {
            for (int year : new int[] {2024, 2025}) {
                // With the clock fixed in mid-June of leap year 2024 and of 2025, the range must
                // run from 1 January of the year before to 1 January of the next year.
                DateTimeUtils.setCurrentMillisFixed(new DateTime(year, 6, 15, 12, 0).getMillis());
                quickCompare(R.id.bCurrentYearVsYearBefore);
                GraphInfo g = ActivityParameter.getInstance().getGraphInfo();
                assertEquals(new DateTime(year + 1, 1, 1, 0, 0).getMillis(), DateTime.parse(g.getEndDate()).getMillis());
                assertEquals(new DateTime(year - 1, 1, 1, 0, 0).getMillis(), DateTime.parse(g.getCompareStartDate()).getMillis());
            }
        } finally {
            // Restores the real clock for later tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void columnsLoadAsBarsWithoutCompareAndFailuresToast() {
        GraphInfo g = ActivityParameter.getInstance().getGraphInfo();
        g.setGraphType(GraphInfo.GraphType.Columns);
        // The activity is rebuilt after switching to columns; the test expects the line chart
        // hidden and the bar chart used.
        a = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.lineChart).getVisibility());
        BarChart chart = a.findViewById(R.id.barChart);
        loadBy(() -> a.findViewById(R.id.bWeek).performClick(), "5 values");
        assertEquals(5, chart.getData().getDataSetByIndex(0).getEntryCount());
        a.findViewById(R.id.rbMax).performClick();
        assertEquals(seconds(d4, d3), chart.getHighlighted()[0].getX(), 0);

        a.findViewById(R.id.bCustom).performClick();
        View d = dialog();
        assertEquals(View.GONE, d.findViewById(R.id.layoutCompareButton).getVisibility());
        ((Spinner) d.findViewById(R.id.spPeriodType)).setSelection(3);
        pickDay(d, d4, R.id.spYearYear, R.id.spMonth, R.id.spDay);
        // From d4's day to d3's day only d4's 6 counts, so neither d3 entry at 01:00 or 01:10
        // falls inside.
        pickDay(d, d3, R.id.spYearYear2, R.id.spMonth2, R.id.spDay2);
        loadBy(() -> d.findViewById(R.id.bAccept).performClick(), "1 values");
        assertEquals("Last 6.00", text(R.id.rbLast));

        // The served channel has read_api_key R1 and no public flag, so the Day load with an empty
        // key is expected to toast an error.
        g.setApiKey("");
        a.findViewById(R.id.bDay).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }
}
