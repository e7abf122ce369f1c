/*
 * Holds a channel's id, name, description, up to eight field names, the server URL and keys, and a
 * public flag. getFields and getFieldIndexes both walk the same eight-slot array from
 * getFieldNames and skip the same null or empty names, so item i of one matches item i of the
 * other. For example, field1 "Temp", field2 null and field3 "Hum" give the fields Temp and Hum and
 * the indexes 1 and 3.
 */
package com.sylarex.thingview;

import com.sylarex.thingview.adapters.Field;

import java.util.ArrayList;

/**
 * A channel as Gson reads it from the server, plus where and with which keys it is read. Only the
 * fields that have a name are in use. GraphAdapter calls getField1() to getField8() by reflection.
 */
public class ChannelData {
    private String id;
    private String name;
    private String description;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String serverUrl;
    /**
     * ChannelInfo.getChannelData puts the channel's read key here, or "" when the channel has no
     * key without write rights.
     */
    private String apiKey;
    private String userKey;
    private int publicFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }

    public String getField5() {
        return field5;
    }

    public String getField6() {
        return field6;
    }

    public String getField7() {
        return field7;
    }

    public String getField8() {
        return field8;
    }

    /**
     * Slot 0 holds field1 and slot 7 holds field8; null names stay in their slots so that the
     * position still gives the field number.
     */
    private String[] getFieldNames() {
        return new String[]{field1, field2, field3, field4, field5, field6, field7, field8};
    }

    /**
     * One Field per named field, in field order.
     */
    public ArrayList<Field> getFields() {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (String fieldName : getFieldNames()) {
            // A field whose name is null or "" counts as unused and gets no entry, in this method
            // and in getFieldIndexes alike.
            if (!Utils.isNullOrEmpty(fieldName)) {
                fields.add(new Field(fieldName));
            }
        }
        return fields;
    }

    /**
     * The numbers (1 to 8) of the named fields.
     */
    public ArrayList<Integer> getFieldIndexes() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        String[] names = getFieldNames();
        for (int i = 0; i < names.length; i++) {
            if (!Utils.isNullOrEmpty(names[i])) {
                // Field numbers start at 1, so slot i is field i + 1. With only field3 and field5
                // named, the result is 3 and 5.
                indexes.add(i + 1);
            }
        }
        return indexes;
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

    /**
     * 1 for a public channel, 0 for a private one.
     */
    public int getPublicFlag() {
        return publicFlag;
    }

    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }
}
