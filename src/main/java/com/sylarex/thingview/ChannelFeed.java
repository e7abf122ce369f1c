/*
 * Gson fills this data holder from a channel feeds reply: the channel's metadata plus its list of
 * feed entries.
 */
package com.sylarex.thingview;

import java.util.ArrayList;
import java.util.List;

public class ChannelFeed {

    /**
     * Starts with an empty ChannelData and an empty list, so a fresh object never returns null
     * from its getters.
     */
    public ChannelFeed() {
        channel = new ChannelData();
        this.feeds = new ArrayList<>();
    }

    public ChannelData getChannel() {
        return channel;
    }

    public void setChannel(ChannelData channel) {
        this.channel = channel;
    }

    public List<FeedEntry> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedEntry> feeds) {
        this.feeds = feeds;
    }

    private ChannelData channel;
    private List<FeedEntry> feeds;

}
