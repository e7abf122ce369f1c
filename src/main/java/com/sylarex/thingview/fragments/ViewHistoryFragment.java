/*
 * Shows the stored history of one channel field as a line or bar chart and lets the user choose
 * the time window with preset buttons, a custom dialog, a quick-compare dialog or a timescale
 * spinner. Each control writes its dates and options into the shared graphInfo object and calls
 * updateChart, which starts a background FeedConnector task. On the UI thread, the task stores the
 * fetched entries back into graphInfo and rebuilds the chart through loadGraphics, setupGraphics
 * and setChartData. While building datasets, the code records the first, last, minimum and maximum
 * entries and the series each one came from, so the four radio buttons can later highlight them at
 * the same x offsets. onCreateView must run first, because it sets mChart, displayMetrics and
 * every control reference that the later methods use.
 */
package com.sylarex.thingview.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.ChannelFeed;
import com.sylarex.thingview.ChannelManager;
import com.sylarex.thingview.ComparePresetsDialog;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.GraphEntry;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.MyMarkerView;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.adapters.GraphAdapter;
import com.sylarex.thingview.adapters.HintItemSpinnerAdapter;
import com.sylarex.thingview.adapters.MyAxisValueFormatter;
import com.sylarex.thingview.adapters.SpinnerItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.YearMonth;

public class ViewHistoryFragment extends Fragment
{
    private static final String TAG = "VIEW_HISTORY_FRAGMENT";
    private static final Gson GSON = new Gson();
    private static final TypeToken<GraphInfo> GRAPH_INFO = new TypeToken<GraphInfo>() {};
    /**
     * Cancelled in onPause so the timer does not keep firing while the fragment is paused.
     */
    Timer autoRefreshTimer;
    /**
     * Holds whichever of the two chart views matches the graph type, so the shared setup code can
     * treat line and bar charts alike.
     */
    private BarLineChartBase mChart;
    /**
     * Shared with the activity through ActivityParameter. It carries the query options (dates,
     * timescale, compare dates) that the background task reads, and it receives the fetched
     * entries.
     */
    private GraphInfo graphInfo;
    /**
     * Summary entries found while datasets are built. minEntry and maxEntry start as sentinels
     * holding Float.MAX_VALUE and -Float.MAX_VALUE, and all four are null when there is nothing to
     * show.
     */
    private GraphEntry firstEntry, lastEntry, minEntry, maxEntry;
    /**
     * These indices are passed as the dataset index to highlightValue, so they must match the
     * order in which datasets were added to the chart data.
     */
    private int firstEntryDataset, lastEntryDataset, minEntryDataset, maxEntryDataset;//for two line charts. can be 0 (first line) and 1 (second line)
    //Controls
    private TextView tvX, tvValuesCount;
    /**
     * The preset buttons also record the current choice: exactly one of them carries the underline
     * paint flag, set through underLineCurrentPreset.
     */
    private Button bHour, bDay, bWeek, bMonth, bCustom, bYear;
    private RadioButton rbMin, rbMax, rbFirst, rbLast;
    /**
     * Made visible by updateChart and hidden again in onPostExecute, whether the fetch succeeds or
     * fails.
     */
    private ProgressWheel progressWheel;
    private View view;
    //DIALOG PARAMETERS;
    private String dialogType, dialogYear, dialogMonth, dialogDay, dialogYear2, dialogMonth2, dialogDay2, dialogCompareYear, dialogCompareMonth, dialogCompareDay;
    /**
     * Set true after any compare selection and false by resetGraphInfo. showMinMaxValues uses it
     * to decide which entry counts control the summary texts, and it is sent to the custom dialog
     * so the dialog reopens in the same mode.
     */
    private boolean comparing;
    private int hightLightedPresetID;
    private Spinner spTimescale;
    private DisplayMetrics displayMetrics;
    /**
     * True only after a custom-dialog result with a non-empty type. While it is true,
     * single-series legend labels include the chosen year, month or day. The preset buttons clear
     * it through resetGraphInfo.
     */
    private boolean useDialogLegend = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // Needed so onCreateOptionsMenu is called and the quick compare item appears in the
            // toolbar.
            setHasOptionsMenu(true);
            // Must come before the 480-pixel width checks below and in showMinMaxValues, which
            // read displayMetrics.
            loadWindowDimensions();
            //
            minEntry = new GraphEntry();
            maxEntry = new GraphEntry();
            //
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_view_history, container, false);
            // get graph info from activity
            graphInfo = ActivityParameter.getInstance().getGraphInfo();
            // Every new view starts with timescale 0. Only the spinner listener sets it to a
            // non-zero value later.
            graphInfo.setTimeScale(0);
            //
            LineChart lineChart = view.findViewById(R.id.lineChart);
            // Both charts exist in the layout. The Columns graph type shows the bar chart and
            // every other type shows the line chart; mChart keeps the visible one.
            BarChart barChart = view.findViewById(R.id.barChart);
            //
            if (graphInfo.getGraphType() == GraphInfo.GraphType.Columns)
            {
                lineChart.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);
                mChart = barChart;
            }
            else
            {
                barChart.setVisibility(View.GONE);
                lineChart.setVisibility(View.VISIBLE);
                mChart = lineChart;
            }

            //find controls
            tvValuesCount = view.findViewById(R.id.tvValueCount);
            // Looked up before loadGraphics runs, because building datasets writes to
            // tvValuesCount and showMinMaxValues writes the radio button texts.
            rbMin = view.findViewById(R.id.rbMin);
            rbMax = view.findViewById(R.id.rbMax);
            rbFirst = view.findViewById(R.id.rbFirst);
            rbLast = view.findViewById(R.id.rbLast);
            // Each radio button highlights its stored entry. The null checks matter because
            // setChartData sets the summary entries to null when there are no entries.
            rbFirst.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (firstEntry != null) highLightGraphEntry(firstEntry, firstEntryDataset);
                }
            });
            rbMin.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (minEntry != null) highLightGraphEntry(minEntry, minEntryDataset);
                }
            });
            rbMax.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (maxEntry != null) highLightGraphEntry(maxEntry, maxEntryDataset);
                }
            });
            rbLast.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (lastEntry != null) highLightGraphEntry(lastEntry, lastEntryDataset);
                }
            });

            //
            loadGraphics();
            // The chart was already drawn above from whatever entries graphInfo carries on
            // arrival. The progress wheel is first used in updateChart, which only runs from
            // listeners or dialog results, after this lookup.
            progressWheel = view.findViewById(R.id.progressWheel);
            //
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.thingview_icon);
            toolbar.setTitle(graphInfo.getChannelName());
            // The host activity must be an AppCompatActivity for the toolbar to become its action
            // bar.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            TextView channelTitle = view.findViewById(R.id.tvChannelTitle);
            channelTitle.setTypeface(null, Typeface.ITALIC);
            // An empty field name leaves the subtitle blank. Otherwise it reads " - " followed by
            // the name.
            if (graphInfo.getFieldName().compareTo("") != 0)
            {
                channelTitle.setText(" - " + graphInfo.getFieldName());
            }
            else channelTitle.setText("");

            /*****************************************************************
             * Assign listeners
             * ****************************************************************/
            //hour
            bHour = view.findViewById(R.id.bHour);
            // Each preset follows the same order: underline its button, clear derived options and
            // compare state, set a window ending now, then fetch. For example, a day press at
            // 14:00 asks for 14:00 on the previous day up to 14:00 today.
            bHour.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    DateTime start = DateTime.now().minusHours(1);
                    underLineCurrentPreset(bHour);
                    // Clearing comes before the new dates so that compare dates left by an earlier
                    // dialog do not trigger a second fetch in doInBackground.
                    resetGraphInfo();
                    // Dates are stored as ISO strings from DateTime.toString, and doInBackground
                    // parses them back with DateTime.parse.
                    graphInfo.setStartDate(start.toString());
                    graphInfo.setEndDate(DateTime.now().toString());
                    updateChart();
                }
            });
            //day
            bDay = view.findViewById(R.id.bDay);
            bDay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    underLineCurrentPreset(bDay);
                    DateTime start = DateTime.now().minusHours(24);
                    resetGraphInfo();
                    graphInfo.setStartDate(start.toString());
                    graphInfo.setEndDate(DateTime.now().toString());
                    updateChart();
                }
            });
            //week
            bWeek = view.findViewById(R.id.bWeek);
            bWeek.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    underLineCurrentPreset(bWeek);
                    DateTime start = DateTime.now().minusDays(7);
                    resetGraphInfo();
                    graphInfo.setStartDate(start.toString());
                    graphInfo.setEndDate(DateTime.now().toString());
                    updateChart();
                }
            });
            //month
            bMonth = view.findViewById(R.id.bMonth);
            bMonth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    underLineCurrentPreset(bMonth);
                    // The month preset is a fixed 30 days back, not a calendar month.
                    DateTime start = DateTime.now().minusDays(30);
                    resetGraphInfo();
                    graphInfo.setStartDate(start.toString());
                    graphInfo.setEndDate(DateTime.now().toString());
                    updateChart();
                }
            });
            //Year
            bYear = view.findViewById(R.id.bYear);
            bYear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    underLineCurrentPreset(bYear);
                    // The year preset is a fixed 365 days back, so leap days are not taken into
                    // account.
                    DateTime start = DateTime.now().minusDays(365);
                    resetGraphInfo();
                    graphInfo.setStartDate(start.toString());
                    graphInfo.setEndDate(DateTime.now().toString());
                    updateChart();
                }
            });

            //Custom dialog
            bCustom = view.findViewById(R.id.bCustom);
            //for low resolution screen leave it blank
            if (displayMetrics.widthPixels <= 480)
            {
                // On screens at most 480 pixels wide the label becomes a single dot. This is the
                // same threshold showMinMaxValues uses to hide the summary values.
                bCustom.setText(".");
            }
            bCustom.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The current dialog state goes into the bundle so the dialog can open on the
                    // previous selection. The keys here must match the extras read back in
                    // onActivityResult.
                    underLineCurrentPreset(bCustom);
                    ViewHistoryOptionsDialog dialog = new ViewHistoryOptionsDialog();
                    Bundle data = new Bundle();
                    data.putString("type", dialogType);
                    data.putString("year", dialogYear);
                    data.putString("month", dialogMonth);
                    data.putString("day", dialogDay);
                    data.putString("year2", dialogYear2);
                    data.putString("month2", dialogMonth2);
                    data.putString("day2", dialogDay2);
                    data.putString("compareYear", dialogCompareYear);
                    data.putString("compareMonth", dialogCompareMonth);
                    data.putString("compareDay", dialogCompareDay);
                    data.putBoolean(Constants.PARAM_COMPARE, comparing);
                    // Compare is offered only for line charts, because only the LineChart overload
                    // of setChartData builds the two overlapping series.
                    data.putBoolean(Constants.PARAM_ENABLE_COMPARE, mChart instanceof LineChart);//allow compare only for line charts
                    dialog.setArguments(data);
                    // The dialog answers onActivityResult with this request code.
                    dialog.setTargetFragment(ViewHistoryFragment.this, Constants.REQUEST_CUSTOM_DIALOG);
                    dialog.show(getFragmentManager(), "DIALOG_OPTIONS");
                }
            });
            /*************************TIMESCALE**********************************/
            spTimescale = view.findViewById(R.id.spTimescale);
            // The adapter shows "Timescale" as a hint item, and Utils.getTimeScaleItems supplies
            // the selectable values.
            HintItemSpinnerAdapter adapter = new HintItemSpinnerAdapter(
                    getActivity(),
                    Utils.getTimeScaleItems(),
                    "Timescale",
                    spTimescale, true);
            spTimescale.setAdapter(adapter);
            // The second argument asks for no animation. The date check in the listener makes any
            // selection before a range is chosen do nothing.
            spTimescale.setSelection(0, false);
            spTimescale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                {
                    SpinnerItem selection = (SpinnerItem) adapterView.getItemAtPosition(i);
                    // Without both dates there is no range to reload, so the choice is ignored
                    // until a preset or dialog sets the dates.
                    if (graphInfo.getStartDate() != null && graphInfo.getEndDate() != null)
                    {
                        // An item with an empty value resets the timescale to 0. Any other value
                        // is parsed as an integer timescale before reloading.
                        if (!Utils.isNullOrEmpty(selection.getValue()))
                        {
                            int value = Integer.parseInt(selection.getValue());
                            graphInfo.setTimeScale(value);
                            updateChart();
                        }
                        else
                        {
                            graphInfo.setTimeScale(0);
                            updateChart();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
        }
        catch (Exception ex)
        {
            // Any setup failure is shown as a toast with its stack trace, and the view is still
            // returned in whatever state it reached.
            showException(ex);
        }
        return view;
    }

    /*******************************************************************
     * Functions
     * *****************************************************************/
    void highLightGraphEntry(GraphEntry entry, int dataset)
    {
        // Converts the entry's timestamp into the chart's x value, seconds from the same base the
        // dataset builders used, and highlights it in the given series. In compare mode the base
        // is getPeriodStart. Otherwise the base is firstEntry's time: with firstEntry at 10:00:00
        // and the entry at 10:05:30, x is 330.
        if (entry != null)
        {
            // Compare mode is detected with the same condition setChartData uses, so the x base
            // chosen here matches the one the datasets were built with.
            if (graphInfo.getCompareEntries() != null && graphInfo.getCompareEntries().size() > 0)
            {
                DateTime firstDate = getPeriodStart();
                long seconds1 = firstDate.getMillis() / 1000L;
                long seconds2;
                if (dataset == 1)
                {
                    // These flags mirror setChartData, so a compare-series entry is shifted by
                    // getSecondDate exactly as buildComparedLinesDatasets shifted it.
                    Boolean compareMonth = dialogType.compareTo(Constants.TYPE_MONTH) == 0;
                    Boolean compareDay = dialogType.compareTo(Constants.TYPE_DAY) == 0;
                    Boolean compareWeek = dialogType.compareTo(Constants.TYPE_WEEK) == 0;

                    //
                    //if we compare days, we use month and year to the second date
                    //if we compare weeks, we use month, year and day of current week but we add 7 to slide by one week
                    if (compareDay) compareMonth = true;

                    //if we compare months, we use year of current selection.
                    Boolean compareYear = true;
                    // The compare year flag is always true, so the shifted date always takes its
                    // year from the first period, as in buildComparedLinesDatasets.
                    DateTime secondDate = getSecondDate(firstDate, new DateTime(entry.getCreatedAt()), compareYear, compareMonth, compareDay, compareWeek);
                    seconds2 = secondDate.getMillis() / 1000L;
                }
                else
                {
                    // Main-series entries are already on the first period's dates, so their own
                    // timestamp is used unshifted.
                    seconds2 = entry.getCreatedAt().getTime() / 1000L;
                }
                long time = seconds2 - seconds1;
                // With the last argument false, the chart does not call the value-selected
                // listener for this highlight.
                mChart.highlightValue(time, dataset, false);
            }
            else
            {
                // This uses firstEntry from the same dataset build as the entry being highlighted,
                // which equals element 0 of the main entries.
                long seconds1 = firstEntry.getCreatedAt().getTime() / 1000L;
                long seconds2 = entry.getCreatedAt().getTime() / 1000L;
                long time = seconds2 - seconds1;
                mChart.highlightValue(time, dataset, false);
            }
        }
    }

    /**
     * Called at the start of every reload so no button stays checked for a summary that belongs to
     * the previous data.
     */
    private void unCheckRadioButtons()
    {
        rbFirst.setChecked(false);
        rbLast.setChecked(false);
        rbMax.setChecked(false);
        rbMin.setChecked(false);
    }

    /**
     * Sets the days, average, median and result-count options to empty strings and drops all
     * compare data, so the next fetch asks for one plain series. The timescale is left alone, so a
     * spinner choice survives preset changes.
     */
    private void resetGraphInfo()
    {
        graphInfo.setDays("");
        graphInfo.setAverage("");
        graphInfo.setMedian("");
        graphInfo.setResultCount("");
        graphInfo.setCompareEntries(null);
        graphInfo.setCompareStartDate(null);
        graphInfo.setCompareEndDate(null);
        //
        useDialogLegend = false;
        comparing = false;
    }

    /**
     * Rebuilds the chart from the current contents of graphInfo. It runs once during view creation
     * and again after each fetch.
     */
    private void loadGraphics()
    {
        setupGraphics(mChart, graphInfo);
    }

    /**
     * The activity check covers a task that finishes after the fragment has detached. Any failure
     * while building the toast is swallowed so error reporting cannot itself throw.
     */
    private void showException(Exception ex)
    {
        try
        {
            if (getActivity() != null)
            {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                Toast.makeText(getActivity(), "Error " + ex.getMessage() + " " + sw.toString(), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Callers must have put dates into graphInfo first. Each call starts a new FeedConnector on
     * Utils.FULL_TASK_EXECUTOR.
     */
    public void updateChart()
    {
        unCheckRadioButtons();
        progressWheel.setVisibility(View.VISIBLE);
        new FeedConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The custom dialog answers with REQUEST_CUSTOM_DIALOG and the quick compare dialog with
        // REQUEST_COMPARE_PRESETS_DIALOG. An empty type leaves the state unchanged and reloads
        // nothing.
        if (requestCode == Constants.REQUEST_CUSTOM_DIALOG)
        {
            // Start and end are read before the type check but are stored only when the dialog
            // returned a non-empty type.
            String start = data.getStringExtra(Constants.PARAM_DATE_START);
            String end = data.getStringExtra(Constants.PARAM_DATE_END);
            dialogType = data.getStringExtra("type");
            // A non-empty type also turns on dialog legends, so single-series labels show the
            // chosen period.
            if (!Utils.isNullOrEmpty(dialogType))
            {
                useDialogLegend = true;
                dialogYear = data.getStringExtra("year");
                dialogMonth = data.getStringExtra("month");
                dialogDay = data.getStringExtra("day");
                dialogYear2 = data.getStringExtra("year2");
                dialogMonth2 = data.getStringExtra("month2");
                dialogDay2 = data.getStringExtra("day2");
                dialogCompareYear = data.getStringExtra("compareYear");
                dialogCompareMonth = data.getStringExtra("compareMonth");
                dialogCompareDay = data.getStringExtra("compareDay");
                comparing = data.getBooleanExtra(Constants.PARAM_COMPARE, false);
                graphInfo.setStartDate(start);
                graphInfo.setEndDate(end);
                String compareStartDate = data.getStringExtra(Constants.PARAM_COMPARE_START);
                String compareEndDate = data.getStringExtra(Constants.PARAM_COMPARE_END);
                // If either compare bound is missing, compare mode is dropped completely. With
                // both bounds present, compare entries are replaced once the fetch finishes.
                if (Utils.isNullOrEmpty(compareStartDate) || Utils.isNullOrEmpty(compareEndDate))
                {
                    graphInfo.setCompareStartDate(null);
                    graphInfo.setCompareEndDate(null);
                    graphInfo.setCompareEntries(null);
                }
                else
                {
                    graphInfo.setCompareStartDate(compareStartDate);
                    graphInfo.setCompareEndDate(compareEndDate);
                }
                updateChart();
            }
        }
        else if (requestCode == Constants.REQUEST_COMPARE_PRESETS_DIALOG)
        {
            // The quick-compare result arrives as ISO date strings. Day, month and year are split
            // out of the parsed dates so getPeriodStart and the legend setters can use the same
            // dialog fields the custom dialog fills.
            dialogType = data.getStringExtra("type");
            // DateTime.parse throws if an extra is missing, so the dialog must always return both
            // start dates.
            DateTime start = DateTime.parse(data.getStringExtra(Constants.PARAM_DATE_START));
            dialogDay = String.valueOf(start.dayOfMonth().get());
            dialogMonth = String.valueOf(start.monthOfYear().get());
            dialogYear = String.valueOf(start.year().get());
            //
            DateTime compareStart = DateTime.parse(data.getStringExtra(Constants.PARAM_COMPARE_START));
            dialogCompareDay = String.valueOf(compareStart.dayOfMonth().get());
            dialogCompareMonth = String.valueOf(compareStart.monthOfYear().get());
            dialogCompareYear = String.valueOf(compareStart.year().get());
            //
            graphInfo.setStartDate(data.getStringExtra(Constants.PARAM_DATE_START));
            graphInfo.setEndDate(data.getStringExtra(Constants.PARAM_DATE_END));
            graphInfo.setCompareStartDate(data.getStringExtra(Constants.PARAM_COMPARE_START));
            graphInfo.setCompareEndDate(data.getStringExtra(Constants.PARAM_COMPARE_END));
            // The dialogYear2, dialogMonth2 and dialogDay2 fields and useDialogLegend are left
            // unchanged here. Only compare mode is switched on.
            comparing = true;

            updateChart();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes any items added before this fragment, leaving only the quick
        // compare menu.
        menu.clear();
        inflater.inflate(R.menu.menu_quick_compare, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.quick_compare)
        {
            //Open compare dialog
            ComparePresetsDialog dialog = new ComparePresetsDialog();
            // The dialog reports back to this fragment through onActivityResult.
            dialog.setTargetFragment(ViewHistoryFragment.this, 1);
            dialog.show(getFragmentManager(), "DIALOG_COMPARE_PRESETS");
        }
        // Returning true marks every item as handled, not only quick compare.
        return true;
    }

    /**
     * Runs on every reload. It reapplies touch and zoom settings and the marker, then picks the
     * setChartData overload by the chart's runtime type.
     */
    private void setupGraphics(final BarLineChartBase chart, GraphInfo graphInfo)
    {
        chart.invalidate();
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.setNoDataTextDescription("no data available");
        // enable touch gestures
        chart.setTouchEnabled(true);
        chart.setSelected(false);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        //
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.marker_layout, graphInfo.getFieldName());
        // Set the marker to the chart
        chart.setMarkerView(mv);
        // Every chart Entry is built with its GraphEntry as the data object, which is why the cast
        // in the listener holds. The marker shows that entry.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry e, Highlight highlight)
            {
                MyMarkerView markerView = (MyMarkerView) chart.getMarkerView();
                GraphEntry entry = (GraphEntry) e.getData();
                markerView.setContent(entry);
            }

            @Override
            public void onNothingSelected()
            {

            }
        });
        //
        if (MyPreferences.zoomAxesIndependently())
        {
            // The preference chooses between scaling each axis separately and uniform pinch zoom.
            chart.setPinchZoom(false);
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(true);
        }
        else
        {
            chart.setPinchZoom(true);
        }

        // Only the left axis is drawn. setChartData configures it.
        chart.getAxisRight().setEnabled(false);
        //create data series
        if (chart instanceof LineChart)
        {
            // The legend form is set after this call because the chart creates its legend only
            // once data has been set.
            setChartData((LineChart) chart, graphInfo);
        }
        else
        {
            setChartData((BarChart) chart, graphInfo);
        }
        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        // modify the legend ...
        l.setForm(Legend.LegendForm.LINE);

    }

    /**
     * All six buttons are reset to paint flags 0 before one is underlined, so exactly one button
     * carries only the underline flag. getUnderlinedPresetId depends on that exact value.
     */
    private void underLineCurrentPreset(Button viewObj)
    {
        bHour.setPaintFlags(0);
        bDay.setPaintFlags(0);
        bWeek.setPaintFlags(0);
        bMonth.setPaintFlags(0);
        bYear.setPaintFlags(0);
        bCustom.setPaintFlags(0);
        //Now we have the other buttons without underline. Let's assign underline with current selected button
        viewObj.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Returns the view id of the underlined preset button, or -1 when none is underlined. Buttons
     * are checked in a fixed order.
     */
    private int getUnderlinedPresetId()
    {
        if (bHour.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bHour.getId();
        if (bDay.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bDay.getId();
        if (bWeek.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bWeek.getId();
        if (bMonth.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bMonth.getId();
        if (bYear.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bYear.getId();
        if (bCustom.getPaintFlags() == Paint.UNDERLINE_TEXT_FLAG)
            return bCustom.getId();
        return -1;
    }

    /**
     * internal class used to load feed from thingspeak asynchronously
     */
    private class FeedConnector extends AsyncTask
    {
        /**
         * Written on the background thread and read in onPostExecute. compareChannelFeed stays
         * null unless both compare bounds are set.
         */
        private ChannelFeed channelFeed, compareChannelFeed;
        /**
         * Holds any failure from doInBackground so it can be reported on the UI thread, where
         * toasts are allowed.
         */
        private Exception exception;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * Fetches the main feed for the chosen range and, when compare dates exist, a second feed
         * for the compare range, using the same field and options.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            try
            {
                ChannelManager cManager = new ChannelManager();
                // A null date string becomes a null bound passed to the channel manager.
                DateTime startDate = graphInfo.getStartDate() == null ? null : DateTime.parse(graphInfo.getStartDate());
                DateTime endDate = graphInfo.getEndDate() == null ? null : DateTime.parse(graphInfo.getEndDate());
                // The two fetch calls differ in their dates and in the eighth argument: here it is
                // the timescale as text, while the compare call passes the average option.
                channelFeed = cManager.getSingleFieldFeedBetweenDates
                        (
                                graphInfo.getServerUrl(),
                                graphInfo.getChannelId(),
                                graphInfo.getApiKey(),
                                graphInfo.getFieldIndex(),
                                graphInfo.getResultCount(),//number of results
                                graphInfo.getTimeScale(),//time scale
                                graphInfo.getDays(),//days
                                String.valueOf(graphInfo.getTimeScale()),//timescale again
                                graphInfo.getMedian(),//median
                                graphInfo.getSum(),//sum
                                startDate,//from date
                                endDate,//to date
                                graphInfo.getMin(),//min
                                graphInfo.getMax()//max
                        );
                //Now we need to check if we need to load the "compare feed"
                DateTime compareStartDate = graphInfo.getCompareStartDate() == null ? null : DateTime.parse(graphInfo.getCompareStartDate());
                DateTime compareEndDate = graphInfo.getCompareEndDate() == null ? null : DateTime.parse(graphInfo.getCompareEndDate());
                compareChannelFeed = null;
                // The compare feed is fetched only when both compare dates parse. Otherwise it
                // stays null.
                if (compareStartDate != null && compareEndDate != null)
                {
                    compareChannelFeed = cManager.getSingleFieldFeedBetweenDates
                            (
                                    graphInfo.getServerUrl(),
                                    graphInfo.getChannelId(),
                                    graphInfo.getApiKey(),
                                    graphInfo.getFieldIndex(),
                                    graphInfo.getResultCount(),//number of results
                                    graphInfo.getTimeScale(),//time scale
                                    graphInfo.getDays(),//days
                                    graphInfo.getAverage(),//average
                                    graphInfo.getMedian(),//median
                                    graphInfo.getSum(),//sum
                                    compareStartDate,//from date
                                    compareEndDate,//to date
                                    graphInfo.getMin(),//min
                                    graphInfo.getMax()//max
                            );
                }
            }
            catch (Exception ex)
            {
                // Any failure in either fetch leaves the feeds as they were and is reported in
                // onPostExecute.
                exception = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            try
            {
                // The progress wheel is hidden in both outcomes, before the error check.
                progressWheel.setVisibility(View.INVISIBLE);
                if (exception != null)
                {
                    showException(exception);
                }
                else
                {
                    //create adapter
                    String fieldTag = "Field" + String.valueOf(graphInfo.getFieldIndex());
                    // The adapter picks out entries for the tag "Field" plus the field index, so
                    // field index 3 reads "Field3".
                    GraphAdapter adapter = new GraphAdapter(channelFeed);
                    //
                    GraphInfo tinfo = adapter.getGraphInfo(fieldTag);
                    ArrayList<GraphEntry> entries = tinfo.getEntries();
                    // The new entries replace the previous ones in graphInfo before the chart is
                    // rebuilt.
                    graphInfo.setEntries(entries);

                    //add compare entries if any
                    if (!Utils.isNullOrEmpty(graphInfo.getCompareStartDate()) && !Utils.isNullOrEmpty(graphInfo.getCompareEndDate()))
                    {
                        // The compare feed is parsed with the same field tag, and its entries go
                        // into graphInfo's compare list, which switches setChartData into compare
                        // mode.
                        adapter = new GraphAdapter(compareChannelFeed);
                        tinfo = adapter.getGraphInfo(fieldTag);
                        ArrayList<GraphEntry> compareEntries = tinfo.getEntries();
                        graphInfo.setCompareEntries(compareEntries);
                    }

                    //graph data
                    loadGraphics();
                    // A count exactly equal to VALUE_COUNT_LIMIT is taken as a sign the result was
                    // capped, and the user is told.
                    if (entries.size() == Constants.VALUE_COUNT_LIMIT)
                    {
                        Toast.makeText(getActivity(), getString(R.string.value_count_limit_reached), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch (Exception ex)
            {
                showException(ex);
            }

        }
    }

    /**
     * Cancelling the timer here stops it when the fragment leaves the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (autoRefreshTimer != null)
        {
            autoRefreshTimer.cancel();
        }
    }

    /**
     * Builds the single line series. Each x value is the seconds since the first entry, so entries
     * at 12:00:00, 12:00:45 and 12:02:00 get x values 0, 45 and 120. The same pass fills
     * firstEntry, lastEntry, minEntry and maxEntry.
     */
    private LineDataSet buildLineDataSet(GraphInfo graphInfo, ArrayList<GraphEntry> entries, int color)
    {
        //reset values
        firstEntryDataset = 0;
        // With one series, every summary entry belongs to dataset 0.
        lastEntryDataset = 0;
        minEntryDataset = 0;
        maxEntryDataset = 0;
        //
        int size = graphInfo.getEntries().size();
        // The loop length comes from graphInfo's entries while values are read from the entries
        // argument, so callers pass that same list.
        tvValuesCount.setText(String.valueOf(size) + " " + getString(R.string.values));
        ArrayList<Entry> values = new ArrayList<Entry>();

        long t = 0;//seconds
        // With no entries, t stays 0 and the loop does not run.
        if (entries.size() > 0) t = entries.get(0).getCreatedAt().getTime() / 1000L;
        for (int i = 0; i < size; i++)
        {
            GraphEntry loopEntry = entries.get(i);
            //get min, max, first, last values
            if (i == 0) firstEntry = loopEntry;
            if (i == size - 1) lastEntry = loopEntry;
            float value = loopEntry.getValue();
            // These comparisons rely on the sentinels setChartData sets when entries exist. Strict
            // comparisons mean ties keep the earliest matching entry.
            if (value < minEntry.getValue()) minEntry = loopEntry;
            if (value > maxEntry.getValue()) maxEntry = loopEntry;
            // Records each entry's position in the series on the entry itself.
            loopEntry.setIndex(i);
            long loopTime = loopEntry.getCreatedAt().getTime() / 1000L;
            // The GraphEntry is attached as the Entry's data, which the marker listener reads
            // back.
            values.add(new Entry(loopTime - t, entries.get(i).getValue(), loopEntry));
        }
        LineDataSet d1 = new LineDataSet(values, graphInfo.getFieldName());
        d1.setColor(color);
        d1.setCircleColor(color);
        d1.setLineWidth(1f);
        d1.setCircleSize(1.1f);//points radius
        d1.setDrawCircleHole(false);
        d1.setValueTextSize(7f);
        d1.setDrawValues(false);
        setDataSetName(d1);
        return d1;
    }

    /**
     * Bar counterpart of buildLineDataSet, with the same x offsets, summary tracking and dataset-0
     * indices, but it builds BarEntry values.
     */
    private BarDataSet buildBarDataSet(GraphInfo graphInfo, ArrayList<GraphEntry> entries, int color)
    {
        //reset values
        firstEntryDataset = 0;
        lastEntryDataset = 0;
        minEntryDataset = 0;
        maxEntryDataset = 0;
        //
        int size = graphInfo.getEntries().size();
        // Shows the count of main entries, as in the line version.
        tvValuesCount.setText(String.valueOf(size) + " " + getString(R.string.values));
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        long t = 0;//seconds
        if (entries.size() > 0) t = entries.get(0).getCreatedAt().getTime() / 1000L;
        for (int i = 0; i < size; i++)
        {
            GraphEntry loopEntry = entries.get(i);
            //get min, max, first, last values
            if (i == 0) firstEntry = loopEntry;
            if (i == size - 1) lastEntry = loopEntry;
            float value = loopEntry.getValue();
            if (value < minEntry.getValue()) minEntry = loopEntry;
            if (value > maxEntry.getValue()) maxEntry = loopEntry;
            loopEntry.setIndex(i);
            long loopTime = loopEntry.getCreatedAt().getTime() / 1000L;
            // The GraphEntry is attached as bar data for the marker listener.
            values.add(new BarEntry(loopTime - t, entries.get(i).getValue(), loopEntry));
        }
        BarDataSet d1 = new BarDataSet(values, graphInfo.getFieldName());
        d1.setColor(color);
        d1.setValueTextSize(7f);
        d1.setDrawValues(false);
        setDataSetName(d1);
        return d1;
    }

    /**
     * gets the first entry of one or two series datasets
     */
    private GraphEntry getFirstEntry(GraphInfo graphInfo)
    {
        // Returns the earlier of the two series' first entries and records its series in
        // firstEntryDataset. A tie goes to the main series, and null is returned when both series
        // are empty. Compare entries must be non-null here.
        if (graphInfo.getEntries().size() > 0 && graphInfo.getCompareEntries().size() > 0)
        {
            GraphEntry first = graphInfo.getEntries().get(0);
            GraphEntry second = graphInfo.getCompareEntries().get(0);
            if (first.getCreatedAt().compareTo(second.getCreatedAt()) > 0)
            {
                firstEntryDataset = 1;
                return second;
            }
            else
            {
                firstEntryDataset = 0;
                return first;
            }
        }
        else if (graphInfo.getEntries().size() > 0)
        {
            firstEntryDataset = 0;
            return graphInfo.getEntries().get(0);
        }
        else if (graphInfo.getCompareEntries().size() > 0)
        {
            firstEntryDataset = 1;
            return graphInfo.getCompareEntries().get(0);
        }
        else return null;
    }

    //gets the start period based on dates and types specified in the Dialog.
    private DateTime getPeriodStart()
    {
        // Returns local midnight at the start of the dialog's period, built from the dialog's
        // numeric strings. Year gives day 1 of month 1, month gives day 1 of that month, and any
        // other type, including week, uses the full day. These strings must hold integer text, or
        // parseInt throws.
        DateTime date;
        if (dialogType.compareTo(Constants.TYPE_YEAR) == 0)
        {
            //Year
            int year = Integer.parseInt(dialogYear);
            date = new DateTime(year, 1, 1, 0, 0);
        }
        else if (dialogType.compareTo(Constants.TYPE_MONTH) == 0)
        {
            //Month
            int month = Integer.parseInt(dialogMonth);
            int year = Integer.parseInt(dialogYear);
            date = new DateTime(year, month, 1, 0, 0);
        }
        else
        {
            //Day
            int month = Integer.parseInt(dialogMonth);
            int day = Integer.parseInt(dialogDay);
            int year = Integer.parseInt(dialogYear);
            date = new DateTime(year, month, day, 0, 0);
        }
        return date;
    }

    /**
     * Builds two overlapping line series on one x axis. The main series (red) is placed at seconds
     * from the period start. The compare series (blue) is first moved onto the first period's
     * dates by getSecondDate. The summary entries are gathered across both series, each with the
     * index of the series it came from.
     */
    private ArrayList<ILineDataSet> buildComparedLinesDatasets(GraphInfo graphInfo, boolean compareMonths, boolean compareDays, boolean compareWeek)
    {
        //This function creates two overlapped line charts. The compared entries are moved onto the selected period.
        //Find the first entry of both series
        firstEntry = getFirstEntry(graphInfo);
        //
        DateTime firstDate = getPeriodStart();
        long t;
        // firstEntry is null only when both series are empty. In that case both loops below are
        // skipped, so the null summaries are never compared.
        if (firstEntry != null)
        {
            minEntry = new GraphEntry();
            maxEntry = new GraphEntry();
            lastEntry = new GraphEntry();
            //
            minEntry.setValue(Float.MAX_VALUE);
            maxEntry.setValue(-Float.MAX_VALUE);
            // This sentinel date is far in the past so any real entry replaces it as the latest.
            lastEntry.setCreatedAt(DateTime.now().minusYears(100).toDate());
            // The x base is the period start, not the first entry, so both series share the same
            // origin.
            t = firstDate.getMillis() / 1000L;
        }
        else
        {
            t = 0;
            lastEntry = null;
            minEntry = null;
            maxEntry = null;
        }

        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        ArrayList<Entry> values1 = new ArrayList<Entry>();
        int size1 = graphInfo.getEntries().size();
        for (int i = 0; i < size1; i++)
        {
            GraphEntry loopEntry = graphInfo.getEntries().get(i);
            //
            //Calculate value for first period.
            //get min, max, first, last values
            if (loopEntry.getCreatedAt().compareTo(lastEntry.getCreatedAt()) > 0)
            {
                // The latest entry is chosen by original timestamp. For compare entries, that is
                // their unshifted date.
                lastEntryDataset = 0;
                lastEntry = loopEntry;
            }
            float value = loopEntry.getValue();
            if (value < minEntry.getValue())
            {
                minEntryDataset = 0;
                minEntry = loopEntry;
            }
            if (value > maxEntry.getValue())
            {
                maxEntryDataset = 0;
                maxEntry = loopEntry;
            }
            long loopTime = loopEntry.getCreatedAt().getTime() / 1000L;
            // The main series is not shifted: its x value is simply seconds since the period
            // start.
            values1.add(new Entry(loopTime - t, graphInfo.getEntries().get(i).getValue(), loopEntry));
        }
        LineDataSet d1 = new LineDataSet(values1, graphInfo.getFieldName());
        d1.setColor(Color.RED);
        d1.setCircleColor(Color.RED);
        d1.setLineWidth(1f);
        d1.setCircleSize(1.1f);//points radius
        d1.setDrawCircleHole(false);
        d1.setDrawValues(false);

        sets.add(d1);

        //second period
        ArrayList<Entry> values2 = new ArrayList<Entry>();
        int size2 = graphInfo.getCompareEntries().size();
        int realSize2 = 0;
        // Compare entries whose shifted date cannot be built are skipped. realSize2 counts only
        // the entries that were kept.
        for (int i = 0; i < size2; i++)
        {
            GraphEntry compareLoopEntry = graphInfo.getCompareEntries().get(i);
            //SUB: Calculate the new date related to the first one
            DateTime secondDate = getSecondDate(firstDate, new DateTime(compareLoopEntry.getCreatedAt()), true, compareMonths, compareDays, compareWeek);
            // getSecondDate returns null when the target date does not exist, for example day 31
            // carried into a 30-day month.
            if (secondDate != null)
            {
                realSize2 += 1;
                //
                //get min, max, first, last values
                if (compareLoopEntry.getCreatedAt().compareTo(lastEntry.getCreatedAt()) > 0)
                {
                    lastEntryDataset = 1;
                    lastEntry = compareLoopEntry;
                }
                float value = compareLoopEntry.getValue();
                if (value < minEntry.getValue())
                {
                    minEntryDataset = 1;
                    minEntry = compareLoopEntry;
                }
                if (value > maxEntry.getValue())
                {
                    maxEntryDataset = 1;
                    maxEntry = compareLoopEntry;
                }
                //Get time in seconds from first date
                long seconds = secondDate.getMillis() / 1000L;
                // The x value comes from the shifted date, so a compare point lines up with the
                // matching moment in the first period.
                values2.add(new Entry(seconds - t, compareLoopEntry.getValue(), compareLoopEntry));
            }
            else
            {
                Log.d("HISTORY_FRAGMENT", "invalid " + String.valueOf(i));
            }
        }

        LineDataSet d2 = new LineDataSet(values2, graphInfo.getFieldName());
        d2.setColor(Color.BLUE);
        d2.setCircleColor(Color.BLUE);
        d2.setLineWidth(1f);
        d2.setCircleSize(1.1f);
        d2.setDrawCircleHole(false);
        d2.setDrawValues(false);
        sets.add(d2);
        // Both labels are set after both series are built, based on the dialog type.
        setDataSetNames(d1, d2);
        // Shows the count as "main + kept compare values". For example, 120 main entries with 98
        // of 100 compare entries kept reads "120 + 98".
        tvValuesCount.setText(graphInfo.getEntries().size() + " + " + realSize2 + " " + getString(R.string.values));
        return sets;
    }

    //calculates the same date for the second series. It is used when comparing two series. If the second series does not have the same date.
    public DateTime getSecondDate(DateTime firstDate, DateTime secondDate, boolean compareYears, boolean compareMonths, boolean compareDays, boolean compareWeek)
    {
        // Keeps the time of day of secondDate and takes day, month and year from firstDate when
        // the matching flag is set. For example, with year and month flags set, 08:30:15.250 on
        // day 12 becomes day 12 of the first period's month and year. With a null firstDate,
        // secondDate is returned unchanged.
        int hour = secondDate.getHourOfDay();
        int minute = secondDate.getMinuteOfHour();
        int second = secondDate.getSecondOfMinute();
        int millis = secondDate.getMillisOfSecond();
        DateTime result;
        int day = 0;
        int month = 0;
        int year = 0;
        //
        if (firstDate == null) return secondDate;
        // Any invalid combination throws inside the DateTime constructor and is returned as null,
        // which callers treat as "skip this entry".
        try
        {
            if (!compareDays) day = secondDate.getDayOfMonth();
            else day = firstDate.getDayOfMonth();
            //
            if (!compareMonths) month = secondDate.getMonthOfYear();
            else month = firstDate.getMonthOfYear();
            //
            if (!compareYears) year = secondDate.getYear();
            else year = firstDate.getYear();
            //Just for comparing weeks we need to slide one week
            if (compareWeek)
            {
                // The week flag overrides every field with secondDate plus seven days, so
                // firstDate's date parts are ignored in that case.
                DateTime sevenDays = secondDate.plusDays(7);
                day = sevenDays.dayOfMonth().get();
                month = sevenDays.monthOfYear().get();
                year = sevenDays.year().get();
            }
            //now create the second date
            DateTime newSecondDate = new DateTime(year, month, day, hour, minute);
            //add seconds and millis
            result = newSecondDate.plusMillis(second * 1000 + millis);
        }
        catch (Exception ex)
        {
            // After the DateTime built to the minute, seconds and milliseconds are added back, at
            // most 59999 ms, so precision below a minute is kept.
            result = null;
        }

        return result;
    }


    /**
     * Sets the label of a single line series. With dialog legends on, month appends " MMM yyyy",
     * day appends " dd MMM yyyy", and any other type, week included, appends the year. Otherwise
     * the field name alone is used.
     */
    private void setDataSetName(LineDataSet dataSet)
    {
        String fieldName = graphInfo.getFieldName();
        // The numeric dialog strings are parsed here, so a dialog result must fill the fields its
        // type needs.
        if (dialogType != null && useDialogLegend)
        {
            //Set legend
            if (dialogType.compareTo(Constants.TYPE_MONTH) == 0)
            {
                //Month
                YearMonth ym1 = new YearMonth(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth));
                String monthName1 = ym1.toString(" MMM yyyy");
                dataSet.setLabel(fieldName + monthName1);
            }
            else if (dialogType.compareTo(Constants.TYPE_DAY) == 0)
            {
                //Day
                DateTime date1 = new DateTime(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth), Integer.valueOf(dialogDay), 0, 0);
                dataSet.setLabel(fieldName + date1.toString(" dd MMM yyyy"));
            }
            else
            {
                //Year
                dataSet.setLabel(fieldName + " " + dialogYear);
            }
        }
        else
        {
            dataSet.setLabel(fieldName);
        }
    }

    /**
     * Bar-series version of the label rules above, applied the same way.
     */
    private void setDataSetName(BarDataSet dataSet)
    {
        String fieldName = graphInfo.getFieldName();
        if (dialogType != null && useDialogLegend)
        {
            //Set legend
            if (dialogType.compareTo(Constants.TYPE_MONTH) == 0)
            {
                //Month
                YearMonth ym1 = new YearMonth(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth));
                String monthName1 = ym1.toString(" MMM yyyy");
                dataSet.setLabel(fieldName + monthName1);
            }
            else if (dialogType.compareTo(Constants.TYPE_DAY) == 0)
            {
                //Day
                DateTime date1 = new DateTime(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth), Integer.valueOf(dialogDay), 0, 0);
                dataSet.setLabel(fieldName + date1.toString(" dd MMM yyyy"));
            }
            else
            {
                //Year
                dataSet.setLabel(fieldName + " " + dialogYear);
            }
        }
        else
        {
            dataSet.setLabel(fieldName);
        }
    }

    /**
     * Labels both compare series from the dialog fields and the compare fields. Week uses fixed
     * texts without the field name. dialogType must be non-null here.
     */
    private void setDataSetNames(LineDataSet dataSet, LineDataSet compareDataSet)
    {
        String fieldName = graphInfo.getFieldName();
        if (dialogType.compareTo(Constants.TYPE_WEEK) == 0)
        {
            //Week
            dataSet.setLabel("Current Week");
            compareDataSet.setLabel("Past Week");
        }
        else if (dialogType.compareTo(Constants.TYPE_MONTH) == 0)
        {
            //Month
            YearMonth ym1 = new YearMonth(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth));
            // The compare period's year and month come from the compare fields that both dialog
            // results fill.
            YearMonth ym2 = new YearMonth(Integer.valueOf(dialogCompareYear), Integer.valueOf(dialogCompareMonth));
            String monthName1 = ym1.toString(" MMM yyyy");
            String monthName2 = ym2.toString(" MMM yyyy");
            dataSet.setLabel(fieldName + monthName1);
            compareDataSet.setLabel(fieldName + monthName2);
        }
        else if (dialogType.compareTo(Constants.TYPE_DAY) == 0)
        {
            //Day
            DateTime date1 = new DateTime(Integer.valueOf(dialogYear), Integer.valueOf(dialogMonth), Integer.valueOf(dialogDay), 0, 0);
            DateTime date2 = new DateTime(Integer.valueOf(dialogCompareYear), Integer.valueOf(dialogCompareMonth), Integer.valueOf(dialogCompareDay), 0, 0);
            dataSet.setLabel(fieldName + date1.toString(" dd MMM yyyy"));
            compareDataSet.setLabel(fieldName + date2.toString(" dd MMM yyyy"));
        }
        else
        {
            //Year
            dataSet.setLabel(fieldName + " " + dialogYear);
            compareDataSet.setLabel(fieldName + " " + dialogCompareYear);
        }
    }

    private void setChartData(LineChart mChart, GraphInfo graphInfo)
    {
        // With no main entries the summaries are null. Otherwise fresh sentinels are set, and the
        // dataset builders replace them.
        if (graphInfo.getEntries().size() == 0)
        {
            firstEntry = null;
            lastEntry = null;
            minEntry = null;
            maxEntry = null;

        }
        else
        {
            firstEntry = new GraphEntry();
            minEntry = new GraphEntry();
            maxEntry = new GraphEntry();
            lastEntry = new GraphEntry();
            minEntry.setValue(Float.MAX_VALUE);
            maxEntry.setValue(-Float.MAX_VALUE);
        }
        YAxis leftAxis = mChart.getAxisLeft();
        //set to zero could mislead a bigger range than recieved
        leftAxis.setStartAtZero(false);
        // Dashed grid lines with 10-unit dashes and gaps, drawn behind the data.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);

        //get color
        int color = Utils.getJavaColor("red");
        // Red is used when the stored color is missing or cannot be parsed. Any exception from
        // parseColor is ignored.
        try
        {
            String colorHex = graphInfo.getColor();
            color = Color.parseColor(colorHex);
        }
        catch (Exception ex)
        {
        }

        //get and set entries
        long firstDateSeconds = 0;
        String datePattern = "HH:mm";
        //Are we comparing two periods?
        if (graphInfo.getCompareEntries() != null && graphInfo.getCompareEntries().size() > 0)
        {
            // Compare mode requires a non-null dialogType. A day compare also fixes the month, so
            // both year and month come from the first period.
            Boolean compareMonths = dialogType.compareTo(Constants.TYPE_MONTH) == 0;
            Boolean compareDays = dialogType.compareTo(Constants.TYPE_DAY) == 0;
            Boolean compareWeek = dialogType.compareTo(Constants.TYPE_WEEK) == 0;

            //
            //if we compare days, we use month and year to the second date
            //if we compare weeks, we use month, year and day of current week but we add 7 to slide by one week
            if (compareDays) compareMonths = true;

            // This replaces the summary entries set above, using both series.
            ArrayList<ILineDataSet> sets = buildComparedLinesDatasets(graphInfo, compareMonths, compareDays, compareWeek);

            LineData data = new LineData();
            for (ILineDataSet set : sets)
            {
                data.addDataSet(set);
            }
            // Uses the same period-start base as buildComparedLinesDatasets, so the axis formatter
            // maps x offsets back to real times.
            DateTime firstDate = getPeriodStart();
            //Calculate time in seconds
            firstDateSeconds = firstDate.getMillis() / 1000L;
            // Axis labels follow the compared period: weekday names for weeks, day of month for
            // months, day and month for years, and hour and minute otherwise.
            if (dialogType.compareTo(Constants.TYPE_WEEK) == 0)
            {
                datePattern = "E";//show day name
            }
            else if (dialogType.compareTo(Constants.TYPE_MONTH) == 0)
            {
                datePattern = "dd";//show day
            }
            else if (dialogType.compareTo(Constants.TYPE_YEAR) == 0)
            {
                datePattern = "dd MMM";//show day and month
            }
            else
            {
                datePattern = "HH:mm";//show hour & minute
            }
            mChart.setData(data);
        }
        else
        {
            //Build dataset
            LineDataSet dataSet1 = buildLineDataSet(graphInfo, graphInfo.getEntries(), color);
            // Single-series mode uses the first entry's time as the axis base, matching
            // buildLineDataSet's offsets. With no entries the base stays 0.
            LineData data = new LineData(dataSet1);
            if (graphInfo.getEntries().size() > 0)
                firstDateSeconds = graphInfo.getEntries().get(0).getCreatedAt().getTime() / 1000L;
            // In single-series mode the axis date pattern comes from Utils, based on graphInfo.
            datePattern = Utils.getDateTimeFormatForTimeAxis(graphInfo);
            mChart.setData(data);
        }

        // The formatter gets the pattern and the same base seconds the x values were measured
        // from.
        mChart.getXAxis().setValueFormatter(new MyAxisValueFormatter(datePattern, firstDateSeconds));
        //Show min max values
        showMinMaxValues();
        //
        mChart.animateX(1500);
    }

    private void setChartData(BarChart mChart, GraphInfo graphInfo)
    {
        // Bar charts have no compare branch. Summaries are reset the same way as in the line
        // version.
        if (graphInfo.getEntries().size() == 0)
        {
            firstEntry = null;
            lastEntry = null;
            minEntry = null;
            maxEntry = null;
        }
        else
        {
            firstEntry = new GraphEntry();
            minEntry = new GraphEntry();
            maxEntry = new GraphEntry();
            lastEntry = new GraphEntry();
            minEntry.setValue(Float.MAX_VALUE);
            maxEntry.setValue(-Float.MAX_VALUE);
        }
        YAxis leftAxis = mChart.getAxisLeft();
        //set to zero could mislead a bigger range than recieved
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);

        //get color
        int color = Utils.getJavaColor("red");
        // Same color fallback as the line version: red when the stored color cannot be parsed.
        try
        {
            String colorHex = graphInfo.getColor();
            color = Color.parseColor(colorHex);
        }
        catch (Exception ex)
        {
        }

        //get and set entries
        long firstDateSeconds = 0;
        String datePattern = "HH:mm";
        //Build dataset
        BarDataSet dataSet1 = buildBarDataSet(graphInfo, graphInfo.getEntries(), color);
        // The bar axis base is the first entry's time, matching buildBarDataSet's offsets.
        if (graphInfo.getEntries().size() > 0)
            firstDateSeconds = graphInfo.getEntries().get(0).getCreatedAt().getTime() / 1000L;
        datePattern = Utils.getDateTimeFormatForTimeAxis(graphInfo);
        BarData data = new BarData(dataSet1);
        // Bar width comes from the number of entries so bars scale with how many there are.
        data.setBarWidth(Utils.calculateBarWidth(graphInfo.getEntries().size()));
        mChart.setData(data);

        // Same formatter setup as the line chart.
        mChart.getXAxis().setValueFormatter(new MyAxisValueFormatter(datePattern, firstDateSeconds));
        //Show min max values
        showMinMaxValues();
        //
        mChart.animateX(1500);
    }

    /**
     * Fills the four radio button texts from the summary entries. At widths of 480 pixels or less
     * only the words are shown, without values.
     */
    private void showMinMaxValues()
    {
        String maxStr;
        if (displayMetrics.widthPixels <= 480)//for low resolution screen leave it blank
        {
            maxStr = "";
        }
        else
        {
            maxStr = Utils.getFormatedValue(maxEntry);
        }

        String minStr;
        if (displayMetrics.widthPixels <= 480) //for low resolution screen leave it blank
        {
            minStr = "";
        }
        else
        {
            minStr = Utils.getFormatedValue(minEntry);
        }

        String firstStr;
        if (displayMetrics.widthPixels <= 480) //for low resolution screen leave it blank
        {
            firstStr = "";
        }
        else
        {
            firstStr = Utils.getFormatedValue(firstEntry);
        }

        String lastStr;
        if (displayMetrics.widthPixels <= 480) //for low resolution screen leave it blank
        {
            lastStr = "";
        }
        else
        {
            lastStr = Utils.getFormatedValue(lastEntry);
        }
        //We show 4 values.
        if (!comparing)
        {
            // Outside compare mode, max and min appear only when main entries exist, while first
            // and last depend on whether those entries are set.
            if (graphInfo.getEntries().size() > 0)
            {
                rbMax.setText("Max " + maxStr);
            }
            else rbMax.setText("");
            //
            if (graphInfo.getEntries().size() > 0)
            {
                rbMin.setText("Min " + minStr);
            }
            else rbMin.setText("");
            //
            if (firstEntry != null)
            {
                rbFirst.setText("First " + firstStr);
            }
            else rbFirst.setText("");
            //
            if (lastEntry != null)
            {
                rbLast.setText("Last " + lastStr);
            }
            else rbLast.setText("");
        }
        else
        {
            // In compare mode all four texts depend on the combined count of both series. This
            // reads the compare list, so it must be non-null whenever comparing is true.
            int total = graphInfo.getEntries().size() + graphInfo.getCompareEntries().size();
            if (total > 0)
            {
                rbMax.setText("Max " + maxStr);
                rbMin.setText("Min " + minStr);
                rbFirst.setText("First " + firstStr);
                rbLast.setText("Last " + lastStr);
            }
            else
            {

                rbMin.setText("");
                rbMax.setText("");
                rbFirst.setText("");
                rbLast.setText("");
            }
        }
    }

    /**
     * The activity must be attached. The pixel width is read once, during view creation.
     */
    private void loadWindowDimensions()
    {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
}
