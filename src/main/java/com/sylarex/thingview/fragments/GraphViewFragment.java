/*
 * Shows one channel field as a line or column chart, taking its settings and entries from the
 * GraphInfo held by ActivityParameter. onCreateView picks the layout by graph type, draws the
 * chart through loadGraphics, wires the reload, history and last/min/max buttons, and may start an
 * auto-refresh Timer. A reload runs FeedConnector off the UI thread, puts the fetched entries into
 * the shared graphInfo field and calls loadGraphics again, which rebuilds the chart data and
 * refreshes the min, max and last fields through setLegendValues. Chart x values are seconds after
 * the first entry, so firstEntry must match the current entry list for a highlight to land on the
 * right point.
 */
package com.sylarex.thingview.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.ChannelFeed;
import com.sylarex.thingview.ChannelManager;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.GraphEntry;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.MyMarkerView;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.activities.ViewHistoryActivity;
import com.sylarex.thingview.adapters.GraphAdapter;
import com.sylarex.thingview.adapters.MyAxisValueFormatter;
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class GraphViewFragment extends Fragment
{

    private static final Gson GSON = new Gson();
    private View view;
    private ProgressWheel progressWheel;
    private static final TypeToken<GraphInfo> GRAPH_INFO = new TypeToken<GraphInfo>() {
    };
    private GraphInfo originalGraphInfo;
    private GraphInfo graphInfo;
    /**
     * Together with minEntry and lastEntry, set by setLegendValues each time a chart is built from
     * a non-empty list; until then they stay null, which highLightGraphEntry treats as nothing to
     * highlight.
     */
    private GraphEntry maxEntry;
    private TextView tvValueCount, tvX, tvY;
    private GraphEntry minEntry;
    private GraphEntry lastEntry;
    private GraphEntry firstEntry = null;
    /**
     * Created only when auto refresh is enabled; onDestroyView cancels it.
     */
    Timer autoRefreshTimer;
    String graphInfoJSON = "";
    /**
     * Typed as the common base so highLightGraphEntry works for both chart kinds; loadGraphics
     * reassigns it from the current view on every build.
     */
    private BarLineChartBase mChart;
    private SeekBar mSeekBarX, mSeekBarY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any failure below, inflation included, ends in a toast; if inflation itself failed, the
        // method returns a null view.
        try {
            graphInfoJSON = "";
            graphInfo = ActivityParameter.getInstance().getGraphInfo();
            // Both layouts hold a chart with id chart1, a BarChart in one and a LineChart in the
            // other; loadGraphics casts it by this same graph type, so the layout choice and the
            // cast must stay in step.
            if (graphInfo.getGraphType() == GraphInfo.GraphType.Columns)
                view = inflater.inflate(R.layout.fragment_view_graph_bar, container, false);
            else
                view = inflater.inflate(R.layout.fragment_view_graph, container, false);
            originalGraphInfo = graphInfo;
            // Must be found before loadGraphics, which writes the value count into it.
            tvValueCount = view.findViewById(R.id.tvValueCount);

            //configurating chart data depending the graph type and drawing it
            loadGraphics();


            progressWheel = view.findViewById(R.id.progressWheel);
            FloatingActionButton fabReload = view.findViewById(R.id.fabReload);
            fabReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressWheel.setVisibility(View.VISIBLE);
                    // A new task on each click, because an AsyncTask instance can be executed only
                    // once.
                    new FeedConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
                }
            });

            FloatingActionButton fabHistory = view.findViewById(R.id.fabHistory);
            fabHistory.setVisibility(View.GONE);
            fabHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ViewHistoryActivity.class);
                    intent.putExtra(Constants.GRAPH_INFO, graphInfoJSON);
                    startActivity(intent);
                }
            });


            Toolbar toolbar = view.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.thingview_icon);
            toolbar.setTitle(graphInfo.getChannelName());

            TextView tvChannelTitle = view.findViewById(R.id.tvChannelTitle);
            tvChannelTitle.setTypeface(null, Typeface.ITALIC);
            // A non-empty field name is shown after a dash, e.g. "Temp" becomes " - Temp".
            if (graphInfo.getFieldName().compareTo("") != 0)
                tvChannelTitle.setText(" - " + graphInfo.getFieldName());
            else
                tvChannelTitle.setText("");

            // firstEntry is the x origin for highlighting. It is set here and after each reload,
            // and stays null when there are no entries.
            if (graphInfo.getEntries().size() > 0)
                firstEntry = graphInfo.getEntries().get(0);

            RadioButton btnLast = view.findViewById(R.id.btnLast);
            btnLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entries are read when the button is clicked, so after a reload the
                    // buttons use the newest values.
                    highLightGraphEntry(lastEntry, firstEntry);
                }
            });

            RadioButton btnMin = view.findViewById(R.id.btnMin);
            btnMin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highLightGraphEntry(minEntry, firstEntry);
                }
            });

            RadioButton btnMax = view.findViewById(R.id.btnMax);
            btnMax.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highLightGraphEntry(maxEntry, firstEntry);
                }
            });

            //configure auto refresh
            setupAutoRefresh();

        } catch (Exception ex) {

            showException(ex);
        }
        return this.view;

    }

    // x values on the chart are seconds relative to the first entry
    void highLightGraphEntry(GraphEntry graphEntry, GraphEntry firstEntry) {
        // Subtracting whole seconds gives back the x that setChartData assigned, e.g. first entry
        // at 10:00:00 and this one at 10:02:15 give x = 135.
        if (graphEntry != null) {
            long secondsOfFirstEntry = firstEntry.getCreatedAt().getTime() / 1000;
            long secondsOfGraphEntry = graphEntry.getCreatedAt().getTime() / 1000;
            long x = secondsOfGraphEntry - secondsOfFirstEntry;
            // Dataset 0 is the only dataset in either chart; false means the selection listener is
            // not invoked.
            mChart.highlightValue(x, 0, false);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Rebuilds the chart from this.graphInfo on creation and after every reload; view must already
     * be inflated, since this method and setLegendValues both look up their widgets in it.
     */
    private void loadGraphics() {


        tvValueCount.setText(graphInfo.getEntries().size() + " " + getString(R.string.values));

        mChart = this.view.findViewById(R.id.chart1);
        if (graphInfo.getGraphType() == GraphInfo.GraphType.Columns)
            setupGraphics((BarChart) view.findViewById(R.id.chart1), graphInfo); //if column grapgic
        else
            setupGraphics((LineChart) view.findViewById(R.id.chart1), graphInfo);

    }

    /**
     * Stops the auto-refresh timer with the view it reloads.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
    }

    /**
     * When auto refresh is on, starts a Timer that fires at once and then every
     * getAutorefreshTime() seconds, until the view is destroyed.
     */
    private void setupAutoRefresh() {
        if (MyPreferences.isAutoRefreshEnabled()) {
            int autorefreshtime = MyPreferences.getAutorefreshTime();
            // The Handler is bound to the thread running onCreateView, the main thread, so posted
            // work may touch views, while TimerTask.run itself runs on the Timer's own thread.
            final Handler handler = new Handler();
            autoRefreshTimer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                progressWheel.setVisibility(View.VISIBLE);
                                new FeedConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
                            } catch (Exception e) {
                                Log.d("GraphViewFragment", e.getMessage());
                            }
                        }
                    });
                }
            };
            // The period is in milliseconds, e.g. a setting of 30 gives 30000 ms; a setting of
            // zero or less makes schedule throw IllegalArgumentException, which lands in the catch
            // of onCreateView.
            autoRefreshTimer.schedule(doAsynchronousTask, 0, autorefreshtime * 1000);
        }
    }

    /**
     * Task used to connect to feed Data
     */
    private class FeedConnector extends AsyncTask {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background work ends.
         */
        private Exception exception;
        private ChannelFeed channelFeed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                ChannelManager channelManager = new ChannelManager();
                // All query settings come from the shared graphInfo; a reload changes only its
                // entries, so each refresh repeats the same query.
                channelFeed = channelManager.getSingleFieldFeed(graphInfo.getServerUrl(),
                        graphInfo.getChannelId(),
                        graphInfo.getApiKey(),
                        graphInfo.getFieldIndex(),
                        graphInfo.getResultCount(),
                        graphInfo.getTimeScale(),
                        graphInfo.getDays(),
                        graphInfo.getAverage(),
                        graphInfo.getMedian(),
                        graphInfo.getSum(),
                        graphInfo.getMin(),
                        graphInfo.getMax()
                );
            } catch (Exception ex) {
                // Kept instead of thrown so onPostExecute can report it on the UI thread, where a
                // toast may be shown.
                this.exception = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                progressWheel.setVisibility(View.INVISIBLE);

                if (exception != null) {
                    showException(exception);
                } else {

                    GraphAdapter graphAdapter = new GraphAdapter(channelFeed);
                    // GraphAdapter is asked for the field as "Field" plus its index, e.g. index 3
                    // gives "Field3".
                    String fieldIndex = "Field" + String.valueOf(graphInfo.getFieldIndex());
                    // This local shadows the field, so the next lines reach the fragment's object
                    // through GraphViewFragment.this.
                    GraphInfo graphInfo = graphAdapter.getGraphInfo(fieldIndex);
                    ArrayList<GraphEntry> entries = graphInfo.getEntries();
                    // Only the entries are replaced; server, channel and display settings of the
                    // shared object stay as they were.
                    GraphViewFragment.this.graphInfo.setEntries(entries);
                    // Updated before loadGraphics so highlighting uses the same origin as the new
                    // x values; an empty result leaves the previous firstEntry in place.
                    if (entries.size() > 0) firstEntry = entries.get(0);
                    //calling load Graph Data method to configure the data depending the graph type and drawing it
                    loadGraphics();


                }

            } catch (Exception ex) {
                showException(ex);
            }
        }
    }

    /**
     * Shows the message only while attached to an activity, and swallows any error from showing it
     * so that reporting never throws.
     */
    private void showException(Exception ex) {
        try {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Error " + ex.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception ex2) {
        }
    }

    /**
     * Clears and replaces the marker on each call so it carries the current field name, then fills
     * the chart through setChartData.
     */
    private void setupGraphics(LineChart chart, GraphInfo graphInfo) {
        chart.invalidate();
        chart.setSelected(false);
        chart.setMarkerView(null);
        chart.setMaxHighlightDistance(2000);
        chart.setMarkerView(new MyMarkerView(getActivity(), R.layout.marker_layout, graphInfo.getFieldName()));

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                // Line entries carry their GraphEntry as data, set in setChartData, so the marker
                // receives it directly.
                MyMarkerView mymarker = (MyMarkerView) chart.getMarkerView();
                mymarker.setContent((GraphEntry) entry.getData());

            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);

// if there is no data available, a message is displayed instead of an empty screen
        chart.setNoDataTextDescription("no data available");


        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable dragging (moving the chart)
        chart.setDragEnabled(true);

        // enable scaling
        chart.setScaleEnabled(true);

        if (MyPreferences.zoomAxesIndependently()) {
            // If disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(false);
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(true);
        } else {
            chart.setPinchZoom(true);
        }

        //disable right axe
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // Besides filling the chart, this updates the min, max and last buttons through
        // setLegendValues.
        setChartData(chart, graphInfo);

        // legend line form
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
    }


    /**
     * Same setup as the line version, except that the selection listener resolves entries by
     * index.
     */
    private void setupGraphics(BarChart chart, GraphInfo graphInfo) {
        chart.invalidate();
        chart.setSelected(false);
        chart.setMarkerView(null);
        chart.setMaxHighlightDistance(2000);
        chart.setMarkerView(new MyMarkerView(getActivity(), R.layout.marker_layout, graphInfo.getFieldName()));
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                MyMarkerView mymarker = (MyMarkerView) chart.getMarkerView();
                // Bar entries carry only their position in the entry list; the lookup reads the
                // fragment's current graphInfo, which is the list this chart was built from.
                int index = (Integer) entry.getData();
                GraphEntry graphEntry = GraphViewFragment.this.graphInfo.getEntries().get(index);
                mymarker.setContent(graphEntry);

            }

            @Override
            public void onNothingSelected() {

            }
        });
        chart.setDrawGridBackground(false);
        chart.setDescription("");

// if there is no data available, a message is displayed instead of an empty screen
        chart.setNoDataTextDescription("no data available");


        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable dragging (moving the chart)
        chart.setDragEnabled(true);

        // enable scaling
        chart.setScaleEnabled(true);

        if (MyPreferences.zoomAxesIndependently()) {
            // If disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(false);
            chart.setScaleXEnabled(true);
            chart.setScaleYEnabled(true);
        } else {
            chart.setPinchZoom(true);
        }

        //disable right axe
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        setChartData(chart, graphInfo);

        // legend line form
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Turns each GraphEntry into a point at x = seconds after the first entry, finding the minimum
     * and maximum in the same pass.
     */
    private void setChartData(LineChart chart, GraphInfo graphInfo) {

        GraphEntry minEntry = new GraphEntry();
        GraphEntry maxEntry = new GraphEntry();
        float minValue = Float.MAX_VALUE;
        // -Float.MAX_VALUE is the most negative float, unlike Float.MIN_VALUE, which is the
        // smallest positive one, so any real value beats this start.
        float maxValue = -Float.MAX_VALUE;
        minEntry.setValue(minValue);
        float value;
        maxEntry.setValue(maxValue);
        ArrayList<Entry> values = new ArrayList<Entry>();
        int entriesCount = graphInfo.getEntries().size();
        GraphEntry graphEntry;
        long baseTime = 0;
        if (entriesCount > 0) {
            // The base reads this.graphInfo while the loop reads the parameter; loadGraphics
            // passes the field, so both are the same list.
            graphEntry = this.graphInfo.getEntries().get(0);
            DateTime dateTime = new DateTime(graphEntry.getCreatedAt());
            baseTime = dateTime.getMillis() / 1000;
        }
        for (int i = 0; i < entriesCount; i++) {
            graphEntry = graphInfo.getEntries().get(i);
            value = graphEntry.getValue();
            // Strict comparisons keep the first of equal values, e.g. values 4, 1, 1, 7 give the
            // entry at index 1 as min and the entry at index 3 as max.
            if (value < minEntry.getValue())
                minEntry = graphEntry;
            if (value > maxEntry.getValue())
                maxEntry = graphEntry;
            DateTime dateTime = new DateTime(graphEntry.getCreatedAt().getTime());
            // Both times are cut to whole seconds before subtracting, e.g. base 12:00:00.400 and
            // entry 12:01:05.900 give x = 65.
            long timeInSeconds = dateTime.getMillis() / 1000;
            long realTime = timeInSeconds - baseTime;
            graphEntry.setIndex(i);
            Entry entry = new Entry(realTime, graphEntry.getValue());
            entry.setData(graphEntry);

            values.add(entry);
        }
        // Skipped when there is no data, so setLegendValues never receives the starting entries;
        // the last entry by list position is reported as the last value.
        if (values.size() > 0) {
            setLegendValues(minEntry, maxEntry, graphInfo.getEntries().get(graphInfo.getEntries().size() - 1));
        }


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setDrawLimitLinesBehindData(true);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, graphInfo.getFieldName());
        // Red stays in use when the stored color string cannot be parsed.
        int color = Utils.getJavaColor("red");
        try {
            color = Color.parseColor(graphInfo.getColor());
        } catch (Exception ex) {
            // keep the default color
        }

        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);

        // create a data object with the datasets
        LineData data = new LineData(set1);

        // set data
        chart.setData(data);

        String datePattern = Utils.getDateTimeFormatForTimeAxis(graphInfo);
        // The formatter receives the same baseTime that shifted the x values, together with the
        // date pattern that Utils chooses for this graph.
        chart.getXAxis().setValueFormatter(new MyAxisValueFormatter(datePattern, baseTime));
    }

    /**
     * Same computation as the line version, but each bar stores its list index as data instead of
     * the GraphEntry.
     */
    private void setChartData(BarChart chart, GraphInfo graphInfo) {

        GraphEntry minEntry = new GraphEntry();
        GraphEntry maxEntry = new GraphEntry();
        float minValue = Float.MAX_VALUE;
        float maxValue = -Float.MAX_VALUE;
        minEntry.setValue(minValue);
        float value;
        maxEntry.setValue(maxValue);
        int entriesCount = graphInfo.getEntries().size();
        GraphEntry graphEntry;
        long baseTime = 0;
        if (entriesCount > 0) {
            graphEntry = this.graphInfo.getEntries().get(0);
            DateTime dateTime = new DateTime(graphEntry.getCreatedAt());
            baseTime = dateTime.getMillis() / 1000;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < entriesCount; i++) {
            graphEntry = graphInfo.getEntries().get(i);
            value = graphEntry.getValue();
            if (value < minEntry.getValue())
                minEntry = graphEntry;
            if (value > maxEntry.getValue())
                maxEntry = graphEntry;
            DateTime dateTime = new DateTime(graphEntry.getCreatedAt().getTime());
            long timeInSeconds = dateTime.getMillis() / 1000;
            long realTime = timeInSeconds - baseTime;
            graphEntry.setIndex(i);
            BarEntry barEntry = new BarEntry(realTime, graphEntry.getValue());
            // the selection listener looks the entry up by this index
            barEntry.setData(i);

            entries.add(barEntry);
        }
        if (entries.size() > 0) {
            setLegendValues(minEntry, maxEntry, graphInfo.getEntries().get(graphInfo.getEntries().size() - 1));
        }

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setDrawLimitLinesBehindData(true);

        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(entries, graphInfo.getFieldName());
        int color = Utils.getJavaColor("red");
        try {
            color = Color.parseColor(graphInfo.getColor());
        } catch (Exception ex) {
            // keep the default color
        }

        set1.setColor(color);
        set1.setValueTextSize(9f);
        set1.setDrawValues(false);

        // create a data object with the datasets
        BarData data = new BarData(set1);

        // set data
        chart.setData(data);

        String datePattern = Utils.getDateTimeFormatForTimeAxis(graphInfo);
        chart.getXAxis().setValueFormatter(new MyAxisValueFormatter(datePattern, baseTime));
    }


    /**
     * Called only with a non-empty entry list; keeps the three entries for the highlight buttons
     * and labels the buttons with formatted values.
     */
    private void setLegendValues(GraphEntry minEntry, GraphEntry maxEntry, GraphEntry lastEntry) {
        this.minEntry = minEntry;
        this.maxEntry = maxEntry;
        this.lastEntry = lastEntry;
        String minValue = getString(R.string.min_value) + " " + Utils.getFormatedValue(minEntry);
        RadioButton btnMin = view.findViewById(R.id.btnMin);
        btnMin.setText(minValue);
        String maxValue = getString(R.string.max_value) + " " + Utils.getFormatedValue(maxEntry);
        RadioButton btnMax = view.findViewById(R.id.btnMax);
        btnMax.setText(maxValue);
        String strLastText = getString(R.string.last_value) + " " + Utils.getFormatedValue(lastEntry);
        RadioButton btnLast = view.findViewById(R.id.btnLast);
        btnLast.setText(strLastText);

        if (MyPreferences.isOverlayEnabled()) {
            TextView overlayValue = view.findViewById(R.id.tvOverlayLastValue);
            // The overlay shows the raw float value, not the formatted text used on the buttons.
            overlayValue.setText(String.valueOf(lastEntry.getValue()));

        }
    }

    /**
     * Hashes the string's bytes in the platform default charset; the 16 digest bytes give 32
     * lowercase hex characters, and an empty string is returned if MD5 is not available.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // %02X pads each byte to two digits and treats it as unsigned, e.g. 10 becomes
                // "0A" and -1 becomes "FF".
                sb.append(String.format("%02X", bytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch (NoSuchAlgorithmException exc) {
            return "";
        }
    }

}
