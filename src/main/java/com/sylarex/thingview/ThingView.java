package com.sylarex.thingview;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context so static helpers such as MyPreferences can reach it.
 */
public class ThingView extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
