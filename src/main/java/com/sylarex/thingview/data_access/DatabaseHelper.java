/*
 * Opens thingview.db at version 1 through SQLiteOpenHelper and creates the channels table from
 * TableChannels' DDL the first time the file is made. getInstance gives out a single shared
 * helper.
 */
package com.sylarex.thingview.data_access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper per application context, holding the channels table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "thingview.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;
    private final Context context;

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The stored helper is replaced whenever the application context differs from the one it
        // was built with; the old helper is dropped here without being closed.
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableChannels.getDDL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
