/*
 * Shows the charts of one ThingSpeak channel as a list of graph cards. ThingSpeakInfoConnector
 * fetches the channel's windows, reads each chart, widget or MATLAB window's settings with regexes
 * and starts one FeedConnector per window. Each FeedConnector fetches one field feed in the
 * background and appends a GraphInfo to graphInfos on the UI thread. checkSynchronizedEnd counts
 * finished tasks against fieldCount and, once all have ended, sorts by position and calls
 * showGraphs. Loads start from view creation, the reload button, the auto-refresh timer, state
 * restore and changeChannel, and results from a load whose channel or list has since been replaced
 * are dropped.
 */
package com.sylarex.thingview.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.ChannelFeed;
import com.sylarex.thingview.ChannelManager;
import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.ThingSpeakWindow;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.activities.GraphViewActivity;
import com.sylarex.thingview.activities.MainActivity;
import com.sylarex.thingview.adapters.GraphAdapter;
import com.sylarex.thingview.adapters.GraphsRecyclerViewAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphExplorerFragment extends Fragment {

    /**
     * Reused for the channel passed in the arguments and for the graph list kept in saved state.
     */
    private static final Gson GSON = new Gson();
    private static final TypeToken<ArrayList<GraphInfo>> GRAPH_INFO_LIST = new TypeToken<ArrayList<GraphInfo>>() {};
    private static final TypeToken<ChannelShortInfo> CHANNEL_INFO = new TypeToken<ChannelShortInfo>() {};
    /**
     * Set by showGraphs; the item click listener reads graphs from it by position.
     */
    GraphsRecyclerViewAdapter adapter;
    private ChannelShortInfo channelInfo;
    private ProgressWheel progressWheel;
    private ViewGroup container;

    /**
     * Replaced by a new list at the start of each successful window load; FeedConnector tasks
     * append to it and compare against it to detect stale results.
     */
    private ArrayList<GraphInfo> graphInfos;
    /**
     * Number of windows the current load hands to FeedConnector; processedFieldCount counts those
     * that have ended, whether they succeeded or failed.
     */
    private int fieldCount = 0;
    private int processedFieldCount = 0;
    ArrayList<ThingSpeakWindow> thingSpeakWindows;
    /**
     * Stays false until a load has ended, so a half-filled list is not written to saved state.
     */
    private boolean enableStateSave = false;
    /**
     * Created by setupAutoRefresh only when auto-refresh is enabled, and cancelled in onPause.
     */
    private Timer autoRefreshTimer;

    /**
     * Starts the auto-refresh timer again each time the fragment is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupAutoRefresh();
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why onResume builds a new one through
     * setupAutoRefresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
        }
    }

    /**
     * Called once by every FeedConnector of the current load, after success or failure, so the
     * count reaches fieldCount even when feeds fail. Example: three chart windows give fieldCount
     * 3; if one feed fails, the third call still sorts and shows the two graphs that were added.
     * Sorting is needed because tasks finish in any order.
     */
    void checkSynchronizedEnd(){
        synchronized(this){
            processedFieldCount++;
            if (processedFieldCount == fieldCount) {

                enableStateSave = true;
                Collections.sort(graphInfos, new Comparator<GraphInfo>() {
                    @Override
                    public int compare(GraphInfo o1, GraphInfo o2) {
                        return Integer.compare(o1.getPosition(), o2.getPosition());
                    }
                });
                showGraphs();
            }
        }
    }

    /**
     * In tablet landscape (hosted by MainActivity) nothing is read from the arguments and
     * channelInfo stays null until changeChannel sets it, so the wheel is hidden there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_graph_explorer, container, false);

        progressWheel = view.findViewById(R.id.progressWheel);
        progressWheel.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rvGraphs = view.findViewById(R.id.rvGraphs);
        rvGraphs.setLayoutManager(layoutManager);


        if (!isTabletLandMode()) {
            Bundle args = getArguments();
            // Precondition: the arguments hold the channel as JSON under CHANNEL_INFO.
            String channelInfoStr = args.getString(Constants.CHANNEL_INFO);
            channelInfo = GSON.fromJson(channelInfoStr, CHANNEL_INFO.getType());

            this.container = container;

            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(channelInfo.getName());
            toolbar.setNavigationIcon(R.drawable.thingview_icon);
            // When the fragment is restored, onActivityCreated shows the saved graphs instead of
            // loading again.
            if (savedInstanceState == null && !isTabletLandMode()) {
                new ThingSpeakInfoConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);   // Load graph data
            }
        }
        else {
            progressWheel.setVisibility(View.GONE);
        }

        FloatingActionButton fabReload = view.findViewById(R.id.fabReload);
        fabReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a channel is set, as in tablet landscape before
                // changeChannel.
                if (channelInfo != null) {
                    progressWheel.setVisibility(View.VISIBLE);
                    new ThingSpeakInfoConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
                }
            }
        });

        return view;
    }

    private void setupAutoRefresh() {
        if (MyPreferences.isAutoRefreshEnabled()) {
            int timeForAutoReload = MyPreferences.getAutorefreshTime();
            // The Handler is made on the thread calling onResume, the UI thread, so the Timer
            // thread posts the load there, where the AsyncTask is started and the wheel is
            // changed.
            final Handler handler = new Handler();
            autoRefreshTimer = new Timer();
            TimerTask refreshTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Like the reload button, nothing is loaded until a channel is set.
                                if (channelInfo == null) {
                                    return;
                                }
                                progressWheel.setVisibility(View.VISIBLE);
                                new ThingSpeakInfoConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
                            } catch (Exception e) {
                                Log.d("GraphExplorerFragment", e.getMessage());
                            }                        }
                    });
                }
            };
            // The first run comes one period after the start, because the view loads the graphs
            // itself when it is created; two loads at once would mix their cards. For example, 30
            // gives a period of 30000 ms. Timer requires the period to be positive.
            autoRefreshTimer.schedule(refreshTask, timeForAutoReload * 1000, timeForAutoReload * 1000);
        }
    }

    /**
     * On restore the saved graphs are shown without any network request; if no list was saved
     * because state was saved before a load ended, the load starts again when a channel is known.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            graphInfos = GSON.fromJson(savedInstanceState.getString(Constants.GRAPH_INFO_LIST), GRAPH_INFO_LIST.getType());
            if (graphInfos != null)
                showGraphs();
            else if (channelInfo != null) {
                new ThingSpeakInfoConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
            }
        }

    }

    /**
     * Once loading has ended, the graphs are kept as JSON under GRAPH_INFO_LIST for
     * onActivityCreated to show again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (enableStateSave) {
            outState.putString(Constants.GRAPH_INFO_LIST, GSON.toJson(graphInfos));
        }
    }

    /**
     * Outside tablet landscape a single graph skips the list: it is passed through
     * ActivityParameter to GraphViewActivity, and the host activity is finished.
     */
    private void showGraphs() {
        try {
            progressWheel.setVisibility(View.INVISIBLE);
            enableStateSave = true;
            if (graphInfos.size() == 1 && !isTabletLandMode()) {
                Intent gIntent = new Intent(getActivity(), GraphViewActivity.class);
                ActivityParameter.getInstance().setGraphInfo(graphInfos.get(0));
                startActivity(gIntent);
                getActivity().finish();
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                RecyclerView rvGraphs = getView().findViewById(R.id.rvGraphs);
                rvGraphs.setLayoutManager(layoutManager);
                adapter = new GraphsRecyclerViewAdapter(graphInfos);
                rvGraphs.setAdapter(adapter);
                rvGraphs.addOnItemTouchListener(
                        new RecyclerGraphClickListener(getActivity(),
                                new RecyclerGraphClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        GraphInfo gi = adapter.getGraphAtPosition(position);
                                        // Graphs with a non-empty widget URL, which are widget and
                                        // MATLAB windows, are not opened in GraphViewActivity.
                                        if (gi.getWidgetUrl().length() == 0) {
                                            Intent gIntent = new Intent(getActivity(), GraphViewActivity.class);
                                            ActivityParameter.getInstance().setGraphInfo(gi);
                                            startActivity(gIntent);
                                        }
                                    }
                                }));
            }
        } catch (Exception ex) {
            // Failures while building the list are reported as a toast rather than thrown.
            showException(ex);
        }
    }

    /**
     * getActivity is checked because a task can end after the fragment has been detached; any
     * failure while reporting is swallowed.
     */
    private void showException(Exception ex) {
        try {
            if (getActivity() != null) {
                progressWheel.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "Error " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Only the shown adapter is replaced by one over an empty list; graphInfos is left as it is.
     * Requires the view to exist.
     */
    public void clearFragmentContent() {
        RecyclerView rvGraphs = getView().findViewById(R.id.rvGraphs);
        GraphsRecyclerViewAdapter emptyAdapter = new GraphsRecyclerViewAdapter(new ArrayList<GraphInfo>());
        rvGraphs.setAdapter(emptyAdapter);
    }

    /**
     * Parameters by index: 0 a "FieldN" label not read here, 1 field index, 2 result count, 3 time
     * scale, 4 graph type, 5 color, 6 days, 7 average, 8 median, 9 sum, 10 min, 11 max. position,
     * isWidget and isMatlab must be set before execute.
     */
    public class FeedConnector extends AsyncTask<String, String, String> {

        public Exception exception;
        private ChannelFeed channelFeed;
        private int fieldIndex;
        private String resultCount;
        private int timeScale;
        private String graphType;
        private String color;
        private String days;
        private String average;
        private String median;
        private String sum;
        private String min;
        private String max;
        public int position;
        public Boolean isWidget = false;
        public Boolean isMatlab = false;
        // The list of the load that started this task. A later load replaces graphInfos, and then
        // this task's result is dropped.
        private final ArrayList<GraphInfo> loadGraphInfos = graphInfos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A non-numeric field id throws here and is kept in exception, so onPostExecute
                // reports it and still counts the task as ended.
                fieldIndex = Integer.valueOf(params[1]);
                resultCount = params[2];
                timeScale = Integer.valueOf(params[3]);
                graphType = params[4];
                color = params[5];
                days = params[6];
                average = params[7];
                median = params[8];
                sum = params[9];
                min = params[10];
                max = params[11];

                // Widget and MATLAB windows make no request and get an empty ChannelFeed.
                if (!isWidget && !isMatlab) {
                    channelFeed = new ChannelManager().getSingleFieldFeed(channelInfo.getServerUrl(), channelInfo.getId(), channelInfo.getApiKey(), fieldIndex, resultCount, timeScale, days, average, median, sum, min, max);
                } else {
                    channelFeed = new ChannelFeed();
                }
            } catch (Exception ex) {
                exception = ex;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String content) {
            // Returns before checkSynchronizedEnd, so a task from an earlier load does not count
            // toward the current one.
            if (loadGraphInfos != graphInfos) {
                return;
            }
            if (exception == null) {
                try {
                    GraphInfo graphInfo = new GraphInfo();
                    if (!isWidget && !isMatlab) {
                        GraphAdapter graphAdapter = new GraphAdapter(channelFeed);
                        graphInfo = graphAdapter.getGraphInfo("Field" + fieldIndex);
                    }
                    graphInfo.setPosition(position);
                    graphInfo.setChannelId(channelInfo.getId());
                    graphInfo.setServerUrl(channelInfo.getServerUrl());
                    graphInfo.setApiKey(channelInfo.getApiKey());
                    graphInfo.setResultCount(resultCount);
                    graphInfo.setTimeScale(timeScale);
                    graphInfo.setDays(days);
                    graphInfo.setAverage(average);
                    graphInfo.setMedian(median);
                    graphInfo.setSum(sum);
                    graphInfo.setFieldIndex(fieldIndex);
                    graphInfo.setMin(min);
                    graphInfo.setMax(max);

                    // Only "column", in any case, gives columns; every other type is drawn as a
                    // line.
                    graphType = graphType.toLowerCase();
                    if (graphType.compareTo("column") == 0) {
                        graphInfo.setGraphType(GraphInfo.GraphType.Columns);
                    } else {
                        graphInfo.setGraphType(GraphInfo.GraphType.Line);
                    }
                    graphInfo.setColor(color);
                    // The widget URL is set after the add on the same object, so the list entry
                    // still gets it.
                    graphInfos.add(graphInfo);

                    if (isWidget) {
                        // For example, server URL S, channel 12 and window id 3 give
                        // S/channels/12/widgets/3.
                        graphInfo.setWidgetUrl(channelInfo.getServerUrl() + "/channels/" + channelInfo.getId() +  "/widgets/" + fieldIndex);
                    } else if (isMatlab) {
                        graphInfo.setWidgetUrl(channelInfo.getServerUrl() + "/apps/matlab_visualizations/" + fieldIndex);
                    }

                } catch (Exception ex) {
                    showException(ex);
                }
            } else {
                showException(exception);
            }
            // Runs after success and after failure, so the load can always reach fieldCount.
            checkSynchronizedEnd();
        }
    }

    /**
     * Picks the request by channel kind. A public channel uses getWindowsInfo. A private channel
     * with an API key and no user key uses getAlternativeWindowsInfo, and one with a user key uses
     * getPrivateWindows. A private channel with an empty API key makes no request, and
     * thingSpeakWindows is left as it was, or empty on the first load.
     */
    public class ThingSpeakInfoConnector extends AsyncTask<String, String, String> {
        public Exception exception;
        // The channel this load is for. A load for a channel changed since is dropped.
        private final ChannelShortInfo loadChannelInfo = channelInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (!channelInfo.isPublic()) {
                    if (channelInfo.getApiKey().compareTo("") != 0) {
                        if (Utils.isNullOrEmpty(channelInfo.getUserKey())) {
                            thingSpeakWindows = new ChannelManager().getAlternativeWindowsInfo(channelInfo.getServerUrl(), channelInfo.getId(), channelInfo.getApiKey());
                        } else {
                            thingSpeakWindows = new ChannelManager().getPrivateWindows(channelInfo.getServerUrl(), channelInfo.getId(), channelInfo.getUserKey());
                        }
                    }
                } else {
                    thingSpeakWindows = new ChannelManager().getWindowsInfo(channelInfo.getServerUrl(), channelInfo.getId(), channelInfo.getApiKey());
                }
            } catch (Exception ex) {
                exception = ex;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String content) {
            // Compared by identity, so changeChannel with a different object drops this result
            // even when the channel id is the same.
            if (loadChannelInfo != channelInfo) {
                return;
            }
            // A null list, from the manager or from no request having been made yet, is treated as
            // having no windows.
            if (thingSpeakWindows == null) {
                thingSpeakWindows = new ArrayList<ThingSpeakWindow>();
            }
            if (exception == null) {
                // A new list object: any FeedConnector still running from an earlier load now sees
                // a different list and drops its result.
                graphInfos = new ArrayList<GraphInfo>();
                // Each pattern captures the value after its key as group 2; the leading ".*" is
                // greedy, so if a key repeats the last value wins. For example, options
                // "results=60&type=column" give resultCount "60" and graphType "column". min and
                // max need a preceding "&".
                Pattern p_results = Pattern.compile("(.*results=)(\\d+)(.*)");
                Pattern p_timescale = Pattern.compile("(.*timescale=)(\\d+)(.*)");
                Pattern p_sum = Pattern.compile("(.*sum=)(\\d+)(.*)");
                Pattern p_min = Pattern.compile("(.*&min=)(\\d+)(.*)");
                Pattern p_max = Pattern.compile("(.*&max=)(\\d+)(.*)");
                Pattern p_average = Pattern.compile("(.*average=)(\\d+)(.*)");
                Pattern p_median = Pattern.compile("(.*median=)(\\d+)(.*)");
                Pattern p_type = Pattern.compile("(.*type=)(column)(.*)" );
                // Accepts named colors or hex written with "%23" or "#"; "%23" is turned into "#"
                // below, so "color=%23ff0000" gives "#ff0000".
                Pattern p_color = Pattern.compile("(.*color=)(black|blue|cyan|gray|green|magenta|red|white|yellow|%23([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})|#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3}))(.*)");
                Pattern p_days = Pattern.compile("(.*days=)(\\d+)(.*)");

                // Counted before any task starts. Each FeedConnector's onPostExecute runs later on
                // this same UI thread, so no task can reach checkSynchronizedEnd before fieldCount
                // and the reset count are in place.
                fieldCount = getChartsCount(thingSpeakWindows);
                processedFieldCount = 0;

                for (int cont = 0; cont < thingSpeakWindows.size(); cont++) {
                    ThingSpeakWindow thingSpeakWindow = thingSpeakWindows.get(cont);
                    // Null HTML or options become empty so the matchers below do not throw.
                    if (thingSpeakWindow.getHtml() == null) {
                        thingSpeakWindow.setHtml("");
                    }
                    if (thingSpeakWindow.getOptions() == null) {
                        thingSpeakWindow.setOptions("");
                    }
                    if (thingSpeakWindow.isChart() || thingSpeakWindow.isWidget() || thingSpeakWindow.isMatlab()) {
                        Matcher m = p_results.matcher(thingSpeakWindow.getOptions());
                        String resultCount = "";
                        if (m.find()) {
                            resultCount = m.group(2);
                        }

                        // Time scale is read from the HTML, not the options, and defaults to 1;
                        // "timescale=10" gives 10.
                        m = p_timescale.matcher(thingSpeakWindow.getHtml());
                        int timeScale = 1;
                        if (m.find()) {
                            timeScale = Integer.valueOf(m.group(2));
                        }

                        m = p_type.matcher(thingSpeakWindow.getOptions());
                        String graphType = "line";
                        if (m.find()) {
                            graphType = m.group(2);
                        }

                        m = p_color.matcher(thingSpeakWindow.getOptions());
                        String color = "red";
                        if (m.find()) {
                            color = m.group(2).replace("%23", "#");
                        }

                        m = p_days.matcher(thingSpeakWindow.getOptions());
                        String days = "";
                        if (m.find()) {
                            days = m.group(2);
                        }

                        m = p_average.matcher(thingSpeakWindow.getOptions());
                        String average = "";
                        if (m.find()) {
                            average = m.group(2);
                        }

                        m = p_median.matcher(thingSpeakWindow.getOptions());
                        String median = "";
                        if (m.find()) {
                            median = m.group(2);
                        }

                        m = p_min.matcher(thingSpeakWindow.getOptions());
                        String min = "";
                        if (m.find()) {
                            min = m.group(2);
                        }

                        m = p_max.matcher(thingSpeakWindow.getOptions());
                        String max = "";
                        if (m.find()) {
                            max = m.group(2);
                        }

                        m = p_sum.matcher(thingSpeakWindow.getOptions());
                        String sum = "";
                        if (m.find()) {
                            sum = m.group(2);
                        }

                        // The window's content id becomes the field index, and for widget and
                        // MATLAB windows it is the id placed in their URL.
                        String field_id = thingSpeakWindow.getContent_id();

                        FeedConnector getFeedsTask = new FeedConnector();
                        getFeedsTask.position = thingSpeakWindow.getPosition();
                        getFeedsTask.isWidget = thingSpeakWindow.isWidget();
                        getFeedsTask.isMatlab = thingSpeakWindow.isMatlab();
                        getFeedsTask.executeOnExecutor(Utils.FULL_TASK_EXECUTOR, ("Field" + field_id), field_id, resultCount, String.valueOf(timeScale), graphType, color, days,average, median, sum, min, max);
                    }
                }
                // No chart, widget or MATLAB window means no task will end the load.
                if (fieldCount == 0) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "No charts available, maybe the channel is private", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                showException(exception);
            }
        }
    }

    /**
     * Uses the same test as the loop in onPostExecute, so the count equals the number of
     * FeedConnector tasks that loop starts.
     */
    private int getChartsCount(ArrayList<ThingSpeakWindow> thingSpeakWindows) {
        int resultCount = 0;
        for (int cont = 0; cont < thingSpeakWindows.size(); cont++) {
            if (thingSpeakWindows.get(cont).isChart() || thingSpeakWindows.get(cont).isWidget() || thingSpeakWindows.get(cont).isMatlab()) {
                resultCount++;
            }
        }
        return resultCount;
    }

    /**
     * The channel is set before the task is created, so the task captures the new channel, and any
     * earlier load still running is dropped when it ends.
     */
    public void changeChannel(ChannelShortInfo channelShortInfo) {
        channelInfo = channelShortInfo;
        new ThingSpeakInfoConnector().executeOnExecutor(Utils.FULL_TASK_EXECUTOR);
    }

    /**
     * Being hosted by MainActivity is what counts as tablet landscape here: the channel comes
     * through changeChannel, and single graphs stay in the list.
     */
    private boolean isTabletLandMode() {
        return (getActivity() instanceof MainActivity);
    }

}
