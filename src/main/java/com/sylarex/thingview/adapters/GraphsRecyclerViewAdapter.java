/*
 * Shows a list of graph cards, each either a line chart, a bar chart or a web page widget.
 * getItemViewType picks the card kind from each GraphInfo: a non-empty widget URL wins, otherwise
 * the graph type decides. onCreateViewHolder inflates the matching layout. onBindViewHolder
 * repeats the same test, so its casts match the holder that was created. For charts, setupGraphics
 * applies touch and zoom settings from MyPreferences. setChartData then turns entries into points
 * whose x is seconds since the first entry, fills the min, max and last value texts, and installs
 * a MyAxisValueFormatter that turns those offsets back into times.
 */
package com.sylarex.thingview.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylarex.thingview.GraphEntry;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class GraphsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, not copied; every bind and count reads it by position, so changes to it
     * need the usual RecyclerView notify calls.
     */
    private ArrayList<GraphInfo> graphs;
    private int viewHolderIndex = 0;

    /**
     * Holder for bar chart cards. Its text views show the minimum, the maximum, the last value and
     * an optional overlay of the last value.
     */
    public static class BarChartViewholder extends RecyclerView.ViewHolder {
        public BarChart barChart;
        public TextView tvMinValue, tvMaxValue, tvLastValue, tvOverlayValue;

        public BarChartViewholder(View view) {
            super(view);
            barChart = view.findViewById(R.id.barChart);
            tvMinValue = view.findViewById(R.id.tvMinValue);
            tvMaxValue = view.findViewById(R.id.tvMaxValue);
            tvLastValue = view.findViewById(R.id.tvLastValue);
            tvOverlayValue = view.findViewById(R.id.tvOverlayText);
        }
    }

    /**
     * Has the same text views as the bar holder but wraps a line chart, so setupGraphics,
     * setChartData and setLegendValues each have one overload per holder type.
     */
    public static class LineChartViewHolder extends RecyclerView.ViewHolder {
        public LineChart lineChart;
        public TextView tvMinValue, tvMaxValue, tvLastValue, tvOverlayValue;

        public LineChartViewHolder(View view) {
            super(view);
            lineChart = view.findViewById(R.id.lineChart);
            tvMinValue = view.findViewById(R.id.tvMinValue);
            tvMaxValue = view.findViewById(R.id.tvMaxValue);
            tvLastValue = view.findViewById(R.id.tvLastValue);
            tvOverlayValue = view.findViewById(R.id.tvOverlayText);
        }
    }

    /**
     * Holder for cards that show a web page in place of a chart.
     */
    public static class WidgetViewholder extends RecyclerView.ViewHolder {
        public WebView webView;

        public WidgetViewholder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webView);
        }

        public void setWidgetUrl(String url) {
            // JavaScript is enabled, and overview mode zooms the page out to fit its content width
            // to the view when it loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // scroll the widget horizontally by the part that doesn't fit
                    float widgetMaxWidth = 420;
                    // 420 is a width in dp; the measured width in pixels is divided by the screen
                    // density to get dp. The integer part of the overflow is doubled and used as
                    // the scroll in pixels. For example, a 900 px view at density 3 is 300 dp, the
                    // overflow is 120 and the view scrolls 240 px right. A view wider than 420 dp
                    // gives a negative overflow and scrolls left.
                    float overflow = widgetMaxWidth - webView.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density;
                    webView.scrollBy((int) overflow * 2, 0);
                }
            });

            // The client is set before loadUrl, so the first page's finish already triggers the
            // scroll; each bind replaces the previous client.
            webView.loadUrl(url);
        }
    }


    public GraphsRecyclerViewAdapter(ArrayList<GraphInfo> graphs) {
        this.graphs = graphs;
    }

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any code other
     * than the first two gets a widget holder.
     */
    private static final int LINECHART_SIMPLE = 1;
    private static final int BARCHART_SIMPLE = 2;
    private static final int WIDGET = 3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == LINECHART_SIMPLE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_graph_line, parent, false);
            viewHolder = new LineChartViewHolder(v);
        } else if (viewType == BARCHART_SIMPLE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_graph_bar, parent, false);
            viewHolder = new BarChartViewholder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_graph_widget, parent, false);
            viewHolder = new WidgetViewholder(v);
        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        GraphInfo graph = graphs.get(position);
        // The widget check comes first, so a graph with a widget URL shows as a widget whatever
        // its graph type. getWidgetUrl must return a non-null string here.
        if (graph.getWidgetUrl().length() > 0) {
            return WIDGET;
        }
        if (graph.getGraphType() == GraphInfo.GraphType.Line) {
            return LINECHART_SIMPLE;
        } else {
            return BARCHART_SIMPLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GraphInfo graphInfo = graphs.get(position);

        // Same tests in the same order as getItemViewType, so each cast matches the holder
        // onCreateViewHolder built for this position.
        if (graphInfo.getWidgetUrl().length() > 0) {
            ((WidgetViewholder) holder).setWidgetUrl(graphInfo.getWidgetUrl());
        } else {
            if (graphs.get(position).getGraphType() == GraphInfo.GraphType.Line) {
                LineChartViewHolder vh = (LineChartViewHolder) holder;
                setupGraphics(graphInfo, vh);
            } else {
                BarChartViewholder vh = (BarChartViewholder) holder;
                setupGraphics(graphInfo, vh);
            }
        }
    }

    @Override
    public int getItemCount() {
        return graphs.size();
    }

    public GraphInfo getGraphAtPosition(int position) {
        return graphs.get(position);
    }

    private void setupGraphics(GraphInfo details, LineChartViewHolder lineChartViewHolder) {
        LineChart lineChart = lineChartViewHolder.lineChart;

        lineChart.setDrawGridBackground(false);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("no data available");
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);

        lineChart.setScaleEnabled(true);
        // With independent zoom, pinch zoom is off and X and Y scale separately, so a pinch can
        // stretch one axis alone. Otherwise pinch zoom scales both axes together.
        if (MyPreferences.zoomAxesIndependently()) {
            lineChart.setPinchZoom(false);
            lineChart.setScaleXEnabled(true);
            lineChart.setScaleYEnabled(true);
        } else{
            lineChart.setPinchZoom(true);
        }
        // Only the left Y axis is drawn; setChartData styles it.
        lineChart.getAxisRight().setEnabled(false);

        // setChartData also fills the card's min, max and last texts, not only the chart data.
        setChartData(details, lineChartViewHolder);

        Legend l = lineChart.getLegend();
        l.setEnabled(true);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);


    }

    private void setupGraphics(GraphInfo details, BarChartViewholder barChartViewholder) {
        BarChart barChart = barChartViewholder.barChart;

        barChart.setDrawGridBackground(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("no data available");
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(true);

        // Same zoom choice as the line chart. This legend is positioned, but it is not explicitly
        // enabled the way the line chart's is.
        if (MyPreferences.zoomAxesIndependently()) {
            barChart.setPinchZoom(false);
            barChart.setScaleXEnabled(true);
            barChart.setScaleYEnabled(true);
        } else{
            barChart.setPinchZoom(true);
        }
        barChart.getAxisRight().setEnabled(false);
        setChartData(details, barChartViewholder);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.LINE);
    }


    private void setChartData(GraphInfo details, LineChartViewHolder lineChartViewHolder) {

        LineChart lineChart = lineChartViewHolder.lineChart;

        GraphEntry minValue = new GraphEntry();
        GraphEntry maxValue = new GraphEntry();

        // Sentinels: min starts at the largest float and max at the most negative, so the first
        // real entry replaces both.
        minValue.setValue(Float.MAX_VALUE);
        maxValue.setValue(-Float.MAX_VALUE);

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        int size = details.getEntries().size();
        // x values are seconds relative to the first entry
        long firstDateInSeconds = 0;
        if (size > 0) {
            GraphEntry firstEntry = details.getEntries().get(0);
            DateTime dateTime = new DateTime(firstEntry.getCreatedAt());

            firstDateInSeconds = dateTime.getMillis() / 1000;
        }

        for (int i = 0; i < size; i++) {
            GraphEntry entry = details.getEntries().get(i);
            float val = entry.getValue();
            // Strict comparisons mean that, on ties, the earliest entry in list order keeps the
            // min or max.
            if (val < minValue.getValue()) {
                minValue = entry;
            }

            if (val > maxValue.getValue()) {
                maxValue = entry;
            }

            DateTime dateTime = new DateTime(entry.getCreatedAt());

            // Example: a first entry at 12:00:00 and this one at 12:05:30 give x = 330.
            // Milliseconds are dropped by the integer division.
            yVals.add(new Entry(dateTime.getMillis() / 1000 - firstDateInSeconds, entry.getValue()));
        }

        // The legend is set only when there is data, since the sentinels carry no date; else it
        // is cleared, as a recycled card still shows another graph's values. The last value is
        // the last in the list, not the latest by time.
        if (yVals.size() > 0) {
            GraphEntry lastValue = details.getEntries().get(details.getEntries().size() - 1);
            setLegendValues(minValue, maxValue, lastValue, lineChartViewHolder);
        } else {
            lineChartViewHolder.tvMinValue.setText("");
            lineChartViewHolder.tvMaxValue.setText("");
            lineChartViewHolder.tvLastValue.setText("");
        }

        YAxis leftAxis = lineChart.getAxisLeft();

        // The Y axis fits the data range instead of always including zero.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawLimitLinesBehindData(true);

        final XAxis xAxis = lineChart.getXAxis();
        String pattern = Utils.getDateTimeFormatForTimeAxis(details);
        // The formatter gets the same base seconds used for the x values, so it can add them back
        // to show absolute times. With no entries the base is 0.
        MyAxisValueFormatter axisValueFormatter = new MyAxisValueFormatter(pattern, firstDateInSeconds);
        xAxis.setValueFormatter(axisValueFormatter);

        LineDataSet set1 = new LineDataSet(yVals, details.getFieldName());

        // Red is the fallback. Any exception from parsing the graph's color string, such as an
        // unknown name, leaves red in place.
        int color = Utils.getJavaColor("red");
        try{
            color = Color.parseColor(details.getColor());
        }
        catch (Exception e)
        {}

        set1.setColor(color);
        set1.setCircleColor(color);

        // Thin line with small solid points and no value labels on the points.
        set1.setLineWidth(1f);
        set1.setCircleSize(2f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(10f);
        set1.setDrawValues(false);

        LineData data = new LineData(set1);

        lineChart.setData(data);
    }

    private void setChartData(GraphInfo details, BarChartViewholder viewHolder) {

        BarChart barChart = viewHolder.barChart;

        GraphEntry minValue = new GraphEntry();
        GraphEntry maxValue = new GraphEntry();

        minValue.setValue(Float.MAX_VALUE);
        maxValue.setValue(-Float.MAX_VALUE);

        int size = details.getEntries().size();

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        // Bar x values use the same scheme as the line chart: seconds after the first entry's
        // time, with a base of 0 when there are no entries.
        long firstDateInSeconds = 0;
        if (size > 0) {
            GraphEntry firstEntry = details.getEntries().get(0);
            firstDateInSeconds = new DateTime(firstEntry.getCreatedAt()).getMillis() / 1000;
        }

        for (int i = 0; i < size; i++) {
            GraphEntry entry = details.getEntries().get(i);
            float val = entry.getValue();
            if (val < minValue.getValue()) {
                minValue = entry;
            }

            if (val > maxValue.getValue()) {
                maxValue = entry;
            }

            DateTime dateTime = new DateTime(entry.getCreatedAt());
            yVals.add(new BarEntry(dateTime.getMillis() / 1000 - firstDateInSeconds, entry.getValue()));
        }

        // As with the line chart, the texts are set only from real entries and cleared when there
        // are none, so a reused card does not keep another graph's values.
        if (yVals.size() > 0) {
            GraphEntry lastValue = details.getEntries().get(details.getEntries().size() - 1);
            setLegendValues(minValue, maxValue, lastValue, viewHolder);
        } else {
            viewHolder.tvMinValue.setText("");
            viewHolder.tvMaxValue.setText("");
            viewHolder.tvLastValue.setText("");
        }

        YAxis leftAxis = barChart.getAxisLeft();

        leftAxis.setStartAtZero(false);
        // Dashed grid lines with dashes and gaps of length 10 and no phase offset.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);

        BarDataSet set1 = new BarDataSet(yVals, details.getFieldName());

        int color = Utils.getJavaColor("red");
        try{
            color = Color.parseColor(details.getColor());
        }
        catch (Exception e)
        {}

        set1.setColor(color);
        set1.setValueTextSize(10f);
        set1.setDrawValues(false);

        String pattern = Utils.getDateTimeFormatForTimeAxis(details);
        MyAxisValueFormatter axisValueFormatter = new MyAxisValueFormatter(pattern, firstDateInSeconds);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(axisValueFormatter);

        BarData data = new BarData(set1);
        // The bar width comes from Utils.calculateBarWidth, based on the entry count.
        data.setBarWidth(Utils.calculateBarWidth(size));

        barChart.setData(data);
    }

    /**
     * Fills the min, max and last texts. The overlay is written only while the overlay preference
     * is on; otherwise it keeps whatever the layout or an earlier bind left there.
     */
    private void setLegendValues(GraphEntry minValue, GraphEntry maxValue, GraphEntry lastValue, BarChartViewholder viewHolder) {
        setLegendValue(minValue, viewHolder.tvMinValue);
        setLegendValue(maxValue, viewHolder.tvMaxValue);
        setLegendValue(lastValue, viewHolder.tvLastValue);

        if (MyPreferences.isOverlayEnabled()){
            viewHolder.tvOverlayValue.setText(String.valueOf(lastValue.getValue()));
        }
    }

    /**
     * Line-holder twin of the bar overload above, with the same overlay rule.
     */
    private void setLegendValues(GraphEntry minValue, GraphEntry maxValue, GraphEntry lastValue, LineChartViewHolder viewHolder) {
        setLegendValue(minValue, viewHolder.tvMinValue);
        setLegendValue(maxValue, viewHolder.tvMaxValue);
        setLegendValue(lastValue, viewHolder.tvLastValue);

        if (MyPreferences.isOverlayEnabled()){
            viewHolder.tvOverlayValue.setText(String.valueOf(lastValue.getValue()));
        }

    }

    void setLegendValue(GraphEntry entry, TextView textView) {
        // The text is the value, then " on ", then the entry time as a two-digit day, short month
        // name and 24-hour HH:mm in the default time zone. For example, a value of 21.5 starts
        // "21.5 on ".
        String value = String.valueOf(entry.getValue());
        DateTime dateTime = new DateTime(entry.getCreatedAt());
        String date = " on " + dateTime.toString("dd MMM HH:mm");
        textView.setText(value + date);
    }

}
