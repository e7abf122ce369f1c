/*
 * Turns a channel feed into graph data for one field. getGraphInfo prefixes "get" to the given
 * string to name a getter. It calls that getter reflectively on the channel to get the field's
 * display name. It then calls the same-named getter on each FeedEntry, parses the string result as
 * a float and pairs it with the entry's creation time.
 */
package com.sylarex.thingview.adapters;

import android.util.Log;

import com.sylarex.thingview.ChannelFeed;
import com.sylarex.thingview.FeedEntry;
import com.sylarex.thingview.GraphEntry;
import com.sylarex.thingview.GraphInfo;

import java.lang.reflect.Method;

import org.joda.time.DateTime;

public class GraphAdapter {
    private ChannelFeed feed;

    public GraphAdapter(ChannelFeed feed) {
        this.feed = feed;
    }

    public GraphInfo getGraphInfo(String fieldNumber) throws Exception {
        // A string with no matching public no-argument getter makes getMethod throw, and the
        // exception leaves this method through its throws clause.
        Method getFieldname = feed.getChannel().getClass().getMethod("get" + fieldNumber);
        Object fieldname = getFieldname.invoke(feed.getChannel());

        if (fieldname == null) {
            throw new Exception("field " + fieldNumber + " is null");
        }

        GraphInfo graphInfo = new GraphInfo();
        graphInfo.setFieldName((String) fieldname);
        graphInfo.setChannelName(feed.getChannel().getName());

        Method getFieldEntry = FeedEntry.class.getMethod("get" + fieldNumber);

        // Feed order is kept. Entries with a null value are skipped silently, and values that are
        // not parseable numbers are logged and skipped, so the graph can hold fewer points than
        // the feed.
        for (int i = 0; i < feed.getFeeds().size(); i++) {
            FeedEntry entry = feed.getFeeds().get(i);
            GraphEntry graphEntry = new GraphEntry();

            // The timestamp is converted outside the try block, so a creation time Joda-Time
            // cannot read ends the whole call with an exception.
            graphEntry.setCreatedAt(new DateTime(entry.getCreated_at()).toDate());

            Object invokeResult = getFieldEntry.invoke(entry);

            if (invokeResult != null) {
                try {
                    graphEntry.setValue(Float.parseFloat((String) invokeResult));
                    graphInfo.addEntry(graphEntry);
                } catch (Exception e) {
                    Log.w("GraphAdapter", e.getMessage());
                }

            }
        }

        return graphInfo;
    }
}
