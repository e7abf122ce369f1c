/*
 * Fetches channel, feed and window data over HTTP from a base URL the caller supplies, and turns
 * the JSON replies into model objects. Each public method builds a URL from its arguments, opens a
 * connection and reads the whole body through readStream. It then parses the body with one of the
 * shared type tokens and disconnects. Nothing is kept between calls except the shared Gson and
 * type tokens. Each call blocks until the full body is read, and network or read failures reach
 * the caller as IOException.
 */
package com.sylarex.thingview;

import com.sylarex.thingview.datatypes.TokenInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class ChannelManager {

    /**
     * A single Gson and its type tokens serve every call. The anonymous TypeToken subclasses keep
     * the generic list types, so Gson builds ArrayLists with the right element class.
     */
    private static final Gson GSON = new Gson();
    private static final TypeToken<ChannelFeed> CHANNEL_FEED = new TypeToken<ChannelFeed>() {
    };
    private static final TypeToken<ArrayList<ThingSpeakWindow>> CHANNEL_WINDOWS = new TypeToken<ArrayList<ThingSpeakWindow>>() {
    };
    private static final TypeToken<ArrayList<ChannelInfo>> CHANNEL_INFO = new TypeToken<ArrayList<ChannelInfo>>() {
    };
    private static final TypeToken<TokenInfo> TOKEN_INFO = new TypeToken<TokenInfo>() {
    };


    /**
     * Asks for only the newest entry (results=1), so the reply chiefly carries the channel
     * metadata. The key is appended exactly as given.
     */
    public ChannelFeed getInfo(String serverName, String channelString,
                               String apiKey) throws IOException {
        URL webUrl = new URL(serverName + "/channels/" + channelString
                + "/feeds.json?results=1&key=" + apiKey);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        // Disconnect runs in finally, so the connection is released even when reading or Gson
        // parsing throws. Every method here follows this pattern.
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            String channelData = readStream(in);
            return GSON.fromJson(channelData, CHANNEL_FEED.getType());
        } finally {
            urlConnection.disconnect();
        }
    }

    // Get all channels from current user.
    public ArrayList<ChannelInfo> getMyChannels(String serverName, String token)
            throws IOException {
        // The token goes in the api_key parameter, whereas the feed and window calls use key. The
        // reply is a JSON array that is parsed into a list of ChannelInfo.
        URL webUrl = new URL(serverName + "/channels.json?api_key=" + token);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            String channelData = readStream(in);
            return GSON.fromJson(channelData, CHANNEL_INFO.getType());
        } finally {
            urlConnection.disconnect();
        }
    }

    // Build window infos for charts from the channel's field indexes
    public ArrayList<ThingSpeakWindow> getAlternativeWindowsInfo(String serverName,
                                                                 String channelString, String apiKey)
            throws IOException {
        ArrayList<ThingSpeakWindow> tsw = null;

        // Sends the same request as getInfo, but only the channel's field indexes from the reply
        // are used.
        URL webUrl = new URL(serverName + "/channels/" + channelString
                + "/feeds.json?results=1&key=" + apiKey);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            String channelData = readStream(in);
            ChannelFeed channelFeed = GSON.fromJson(channelData,
                    CHANNEL_FEED.getType());
            // Builds one window per field index, in the order reported. The content id is the
            // index as text, and positions count from 1: indexes [1, 3] give windows ("1", 1) and
            // ("3", 2). An empty index list gives an empty result.
            ArrayList<Integer> chartIndexes = channelFeed.getChannel().getFieldIndexes();
            tsw = new ArrayList<ThingSpeakWindow>();
            for (int i = 0; i < chartIndexes.size(); i++) {
                ThingSpeakWindow window = new ThingSpeakWindow();
                window.setContent_id(String.valueOf(chartIndexes.get(i)));
                window.setPosition(i + 1);
                tsw.add(window);
            }
            return tsw;

        }

        finally {
            urlConnection.disconnect();

        }

    }

    // Get window infos using RESTfull
    public ArrayList<ThingSpeakWindow> getWindowsInfo(String serverName,
                                                      String channelString, String apiKey) throws IOException {
        URL webUrl = new URL(serverName + "/channels/" + channelString
                + "/windows.json?key=" + apiKey);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());

            // Flattens each {"window":{...}} element into {...} so Gson can map it straight onto
            // ThingSpeakWindow. For example, [{"window":{"id":1,"name":"a"}}] becomes
            // [{"id":1,"name":"a"}]. The second replace only matches where the inner object ends
            // in a string value followed by both closing braces.
            String windowData = readStream(in).replace("\"window\":{", "")
                    .replace("\"}}", "\"}");
            return GSON.fromJson(windowData, CHANNEL_WINDOWS.getType());
        } finally {
            urlConnection.disconnect();
        }
    }

    // Get user public and private windows infos using RESTfull
    public ArrayList<ThingSpeakWindow> getPrivateWindows(String serverName,
                                                         String channelString, String apiKey) throws IOException {
        // Same request shape as getWindowsInfo, but against the private_windows endpoint.
        URL webUrl = new URL(serverName + "/channels/" + channelString
                + "/private_windows.json?key=" + apiKey);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());

            // Applies the same flattening as getWindowsInfo before parsing.
            String windowData = readStream(in).replace("\"window\":{", "")
                    .replace("\"}}", "\"}");
            return GSON.fromJson(windowData, CHANNEL_WINDOWS.getType());
        } finally {
            urlConnection.disconnect();
        }
    }


    // Get a single field feed info using RESTfull
    //with between parameters
    public ChannelFeed getSingleFieldFeedBetweenDates(String serverName,
                                                      String channelString, String apiKey, int feedNumber,
                                                      String results, int timeScale, String days, String average, String median,
                                                      String sum, DateTime start, DateTime end, String min, String max)
            throws IOException {
        // Builds a query on one field for a time span. Each aggregation option is appended only
        // when Utils.isNullOrEmpty is false for it, and the key is appended last.
        String finalString = serverName + "/channels/" + channelString + "/"
                + "field/" + String.valueOf(feedNumber) + ".json?";

        if (timeScale != 1) {
            finalString = finalString + "&timescale="
                    + String.valueOf(timeScale);
        }
        if (!Utils.isNullOrEmpty(average)) {
            finalString = finalString + "&average=" + average;
        }
        if (!Utils.isNullOrEmpty(median)) {
            finalString = finalString + "&median=" + median;
        }
        if (!Utils.isNullOrEmpty(min)) {
            finalString = finalString + "&min=" + min;
        }
        if (!Utils.isNullOrEmpty(max)) {
            finalString = finalString + "&max=" + max;
        }
        if (!Utils.isNullOrEmpty(sum)) {
            finalString = finalString + "&sum=" + sum;
        }
        if (!Utils.isNullOrEmpty(apiKey)) {
            finalString = finalString + "&key=" + apiKey;
        }

        // Start and end are converted to UTC and written with milliseconds but no zone suffix. A
        // start at 14:00 local time in a zone two hours ahead of UTC is sent as 12:00:00.000.
        // Either bound is left out when null.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").toFormatter();
        if (start != null) {
            finalString = finalString + "&start=" + start.toDateTime(DateTimeZone.UTC).toString(formatter);
        }
        if (end != null)
            finalString = finalString + "&end=" + end.toDateTime(DateTimeZone.UTC).toString(formatter);

        URL webUrl = new URL(finalString);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            String channelData = readStream(in);
            return GSON.fromJson(channelData, CHANNEL_FEED.getType());
        } finally {
            urlConnection.disconnect();
        }
    }

    public ChannelFeed getSingleFieldFeed(String serverName,
                                          String channelString, String apiKey, int feedNumber,
                                          String results, int timeScale, String days, String average, String median,
                                          String sum, String min, String max) throws IOException {
        // The query is assembled piece by piece, each optional part added only when present, in
        // the order results or days, timescale, average, median, sum, min, max, key.
        String finalString = serverName + "/channels/" + channelString + "/"
                + "field/" + String.valueOf(feedNumber) + ".json?";

        // results wins over days. With results "10" and days "3", the query gets results=10 and
        // days is dropped.
        if (!Utils.isNullOrEmpty(results)) {
            finalString += "results=" + results;
        } else if (!Utils.isNullOrEmpty(days)) {
            finalString += "days=" + days;
        }

        // A timescale of 1 is treated as the default and omitted; any other value, such as 10,
        // adds &timescale=10.
        if (timeScale != 1) {
            finalString = finalString + "&timescale="
                    + String.valueOf(timeScale);
        }
        if (!Utils.isNullOrEmpty(average)) {
            finalString = finalString + "&average=" + average;
        }
        if (!Utils.isNullOrEmpty(median)) {
            finalString = finalString + "&median=" + median;
        }
        if (!Utils.isNullOrEmpty(sum)) {
            finalString = finalString + "&sum=" + sum;
        }
        if (!Utils.isNullOrEmpty(min)) {
            finalString = finalString + "&min=" + min;
        }
        if (!Utils.isNullOrEmpty(max)) {
            finalString = finalString + "&max=" + max;
        }
        if (!Utils.isNullOrEmpty(apiKey)) {
            finalString = finalString + "&key=" + apiKey;
        }
        URL webUrl = new URL(finalString);
        HttpURLConnection urlConnection = (HttpURLConnection) webUrl.openConnection();
        try {
            InputStream in = new BufferedInputStream(
                    urlConnection.getInputStream());
            String channelData = readStream(in);

            return GSON.fromJson(channelData, CHANNEL_FEED.getType());
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Reads one byte at a time into memory; the BufferedInputStream callers pass keeps this from
     * hitting the socket for every byte. Bytes are decoded with the platform default charset. A
     * read error is thrown to the caller like any other connection failure.
     */
    private String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = is.read();
        while (i != -1) {
            bo.write(i);
            i = is.read();
        }
        return bo.toString();
    }

}
