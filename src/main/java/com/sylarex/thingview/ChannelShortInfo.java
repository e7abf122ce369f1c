/*
 * Carries one saved channel: its database row id, channel id, name, server URL, keys and public
 * and ownership flags. The constructor sets only the id and name, and the setters fill in the rest
 * after it.
 */
package com.sylarex.thingview;

/**
 * A saved channel as the list and the explorer use it; passed between screens as Gson JSON.
 */
public class ChannelShortInfo {
    /**
     * Row id of the saved channel, which ChannelListFragment passes to deleteChannel; it stays 0
     * until setDbId is called.
     */
    private long dbId;
    private String id;
    private String name;
    private String serverUrl;
    private String apiKey;
    private String userKey;
    private String writeKey;
    private boolean isPublic;
    private boolean mine;

    public ChannelShortInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setWriteKey(String writeKey) {
        this.writeKey = writeKey;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    /**
     * For example "https://api.thingspeak.com" and channel 12 give
     * "https://api.thingspeak.com/channels/12".
     */
    public String getFullUrl() {
        // No separator is added or removed, so a server URL that ends in "/" gives a double slash
        // before "channels".
        return serverUrl + "/channels/" + id;
    }
}
