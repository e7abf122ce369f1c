package com.sylarex.thingview;

import java.util.ArrayList;

/**
 * One of the user's channels as Gson reads it from channels.json, with the server and user key it
 * was fetched with, and whether the user keeps it checked.
 */
public class ChannelInfo {
    private String id;
    private String name;
    private String description;
    private boolean public_flag;
    private ArrayList<ApiKey> api_keys;
    private String serverUrl;
    private String userKey;
    // Gson builds this class through its no-argument constructor, so a reply without this field
    // keeps true.
    private boolean selected = true;

    static class ApiKey {
        private String api_key;
        private boolean write_flag;
    }

    public String getName() {
        return name;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The channel to save: its read key (the api key that cannot write) becomes the api key, or ""
     * when it has none.
     */
    public ChannelData getChannelData() {
        ChannelData channelData = new ChannelData();
        channelData.setId(id);
        channelData.setName(name);
        channelData.setDescription(description);
        channelData.setServerUrl(serverUrl);
        channelData.setUserKey(userKey);
        channelData.setPublicFlag(public_flag ? 1 : 0);
        String readKey = "";
        if (api_keys != null) {
            for (ApiKey key : api_keys) {
                if (!key.write_flag) {
                    readKey = key.api_key;
                }
            }
        }
        channelData.setApiKey(readKey);
        return channelData;
    }
}
