/*
 * Holds everything needed to draw one field graph: the channel, server and key to read from, the
 * field number and name, the window options, the drawing settings, and the entries of the main
 * series and the compared series. The window options are kept as strings, and only timeScale is a
 * number. Both entry lists start empty, so addEntry works on a fresh object. getCreatedAtList is
 * static and works on whichever of the two lists it is given.
 */
package com.sylarex.thingview;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One graph of a channel field: where its feed comes from, the query options of its window, how
 * it is drawn and its entries. It travels between screens as Gson JSON or through
 * ActivityParameter. A non-empty widget URL makes it a widget or MATLAB card.
 */
public class GraphInfo {

    /**
     * Gson writes an enum constant by its name, so a renamed constant cannot be read back from
     * JSON that holds the old name.
     */
    public enum GraphType {
        Line, Columns
    }

    private String channelId;
    /**
     * Gson builds this class through its implicit no-argument constructor, so JSON without
     * channelName or fieldName keeps "" and not null.
     */
    private String channelName = "";
    private String serverUrl;
    private String apiKey;
    private int fieldIndex;
    private String fieldName = "";
    private int position;
    /**
     * A graph is drawn as a line unless it is set to columns.
     */
    private GraphType graphType = GraphType.Line;
    private String color;
    private String widgetUrl = "";
    /**
     * These query options are stored as they are given and are not parsed or checked here.
     */
    private String resultCount;
    private int timeScale;
    private String days;
    private String average;
    private String median;
    private String sum;
    private String min;
    private String max;
    private String startDate;
    private String endDate;
    private String compareStartDate;
    private String compareEndDate;
    /**
     * setEntries and setCompareEntries store the given list itself in place of these, so a later
     * change by the caller shows in the graph.
     */
    private ArrayList<GraphEntry> entries = new ArrayList<GraphEntry>();
    private ArrayList<GraphEntry> compareEntries = new ArrayList<GraphEntry>();

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }

    public void setWidgetUrl(String widgetUrl) {
        this.widgetUrl = widgetUrl;
    }

    public String getResultCount() {
        return resultCount;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    public int getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getMedian() {
        return median;
    }

    public void setMedian(String median) {
        this.median = median;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCompareStartDate() {
        return compareStartDate;
    }

    public void setCompareStartDate(String compareStartDate) {
        this.compareStartDate = compareStartDate;
    }

    public String getCompareEndDate() {
        return compareEndDate;
    }

    public void setCompareEndDate(String compareEndDate) {
        this.compareEndDate = compareEndDate;
    }

    /**
     * Returns the live list: adding to it has the same effect as addEntry.
     */
    public ArrayList<GraphEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<GraphEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<GraphEntry> getCompareEntries() {
        return compareEntries;
    }

    public void setCompareEntries(ArrayList<GraphEntry> compareEntries) {
        this.compareEntries = compareEntries;
    }

    public void addEntry(GraphEntry entry) {
        entries.add(entry);
    }

    /**
     * Gives one DateTime per entry in the same order, so index i of the result is the time of
     * entries.get(i). new DateTime(Date) keeps the instant and uses the default time zone.
     */
    public static List<DateTime> getCreatedAtList(ArrayList<GraphEntry> entries) {
        List<DateTime> dates = new ArrayList<DateTime>();
        for (GraphEntry entry : entries) {
            dates.add(new DateTime(entry.getCreatedAt()));
        }
        return dates;
    }
}
