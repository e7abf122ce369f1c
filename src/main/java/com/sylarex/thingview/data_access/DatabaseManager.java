/*
 * Stores and reads saved channels in the CHANNELS table through a DatabaseHelper. Each write
 * method opens the writable database, runs one insert or delete, and then closes the helper.
 * getChannelList reads every row into ChannelShortInfo objects and also closes the helper when
 * done, so no method keeps the database open after it returns.
 */
package com.sylarex.thingview.data_access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylarex.thingview.ChannelData;
import com.sylarex.thingview.ChannelShortInfo;

import java.util.ArrayList;

public class DatabaseManager {

    /**
     * Obtained once in the constructor and used for every open and close below.
     */
    private DatabaseHelper dbHelper;

    public DatabaseManager(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Inserts a new row whose _ID is assigned by AUTOINCREMENT, so saving the same channel twice
     * gives two rows. Only these six columns are set; CH_WRITE_KEY and CH_MINE stay null in the
     * new row.
     */
    public void saveChannel(ChannelData chData) {
        SQLiteDatabase db = openConnection();

        ContentValues values = new ContentValues();
        values.put(TableChannels.T_CHANNELS_SERVER_URI, chData.getServerUrl());
        values.put(TableChannels.T_CHANNELS_CHANNEL_ID, chData.getId());
        values.put(TableChannels.T_CHANNELS_CHANNEL_NAME, chData.getName());
        values.put(TableChannels.T_CHANNELS_API_KEY, chData.getApiKey());
        values.put(TableChannels.T_CHANNELS_USER_KEY, chData.getUserKey());
        values.put(TableChannels.T_CHANNELS_PUBLIC, chData.getPublicFlag());

        db.insert(TableChannels.TABLE_CHANNELS, null, values);
        closeConnection();
    }

    public void deleteChannel(long dbId) {
        SQLiteDatabase db = openConnection();
        // Rows are matched on the auto-assigned _ID, for example dbId 5 gives the clause "_ID =
        // 5"; an id with no row deletes nothing.
        db.delete(TableChannels.TABLE_CHANNELS, TableChannels.T_CHANNELS_ID + " = " + dbId, null);
        closeConnection();
    }

    public ArrayList<ChannelShortInfo> getChannelList() {
        // No ORDER BY clause, so the list order is whatever order SQLite returns the rows in.
        Cursor cItems = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + TableChannels.TABLE_CHANNELS, new String[]{});
        ArrayList<ChannelShortInfo> channelList = new ArrayList<>();

        // The cursor starts before the first row, so an empty table gives an empty list rather
        // than null.
        while (cItems.moveToNext()) {
            Long dbId = cItems.getLong(cItems.getColumnIndex(TableChannels.T_CHANNELS_ID));
            String id = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_CHANNEL_ID));
            String name = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_CHANNEL_NAME));
            String serverUrl = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_SERVER_URI));
            String apiKey = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_API_KEY));
            String userKey = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_USER_KEY));
            String writeKey = cItems.getString(cItems.getColumnIndex(TableChannels.T_CHANNELS_WRITE_KEY));
            int mine = cItems.getInt(cItems.getColumnIndex(TableChannels.T_CHANNELS_MINE));
            int _public = cItems.getInt(cItems.getColumnIndex(TableChannels.T_CHANNELS_PUBLIC));

            ChannelShortInfo channelShortInfo = new ChannelShortInfo(id, name);
            channelShortInfo.setDbId(dbId);
            channelShortInfo.setServerUrl(serverUrl);
            channelShortInfo.setApiKey(apiKey);
            channelShortInfo.setUserKey(userKey);
            channelShortInfo.setWriteKey(writeKey);
            // Flags are stored as INTEGER and only 1 counts as true; 0 or any other number gives
            // false.
            channelShortInfo.setPublic(_public == 1 ? true : false);
            channelShortInfo.setMine(mine == 1 ? true : false);


            channelList.add(channelShortInfo);
        } // End Loop

        cItems.close();
        dbHelper.close();

        return channelList;
    }

    /**
     * Callers pair this with closeConnection once their statements are done.
     */
    public SQLiteDatabase openConnection() {
        return dbHelper.getWritableDatabase();
    }

    public void closeConnection() {
        dbHelper.close();
    }

}
