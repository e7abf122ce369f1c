/*
 * Static helpers over two SharedPreferences stores. The app's default preferences hold user
 * settings: overlay, auto-refresh, refresh interval and independent axis zoom. The private file
 * named by PREFERENCE holds the token and two last-shown timestamps. The readers obtain their
 * context from ThingView.getAppContext(), so that context must be set before they are called; the
 * two writers take a Context argument instead.
 */
package com.sylarex.thingview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPreferences {

    public static final String PREFERENCE = "preference";

    public static boolean isOverlayEnabled(){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ThingView.getAppContext());
        // The overlay setting defaults to enabled when the key has never been stored; auto-refresh
        // defaults to disabled.
        return setting.getBoolean(Constants.PREFERENCE_OVERLAY, true);
    }

    public static boolean isAutoRefreshEnabled(){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ThingView.getAppContext());
        return setting.getBoolean(Constants.PREFERENCE_AUTOREFRESH, false);
    }

    public static String getToken(){
        SharedPreferences sharedPreferences = ThingView.getAppContext().getSharedPreferences(PREFERENCE, 0);
        // An empty string comes back when no token has been saved.
        return sharedPreferences.getString(Constants.TOKEN, "");
    }

    public static int getAutorefreshTime(){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ThingView.getAppContext());
        // The interval is stored as text and defaults to "10". Integer.valueOf throws
        // NumberFormatException if the stored text is not a whole number.
        return Integer.valueOf(setting.getString(Constants.PREFERENCE_TIME,"10"));
    }

    public static void setAdDate(Context context){
        // The timestamp is formatted with the default locale and time zone, so anything reading it
        // back must parse it with the same pattern.
        SimpleDateFormat adDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss");
        String adDate = adDateFormat.format(new Date());
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPreferences.PREFERENCE,
                0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.DATE_LAST_INTERSTITIAL, adDate);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not block the caller.
        editor.apply();
    }

    public static void setLastInternalAdDate(Context context){
        SimpleDateFormat adDateFormat = new SimpleDateFormat(
                "MM/dd/yyyy HH:mm:ss");
        String adDate = adDateFormat.format(new Date());
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPreferences.PREFERENCE,
                0);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.DATE_LAST_INTERSTITIAL_INTERNAL, adDate);
        editor.apply();
    }

    public static boolean zoomAxesIndependently(){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(ThingView.getAppContext());
        return setting.getBoolean(Constants.PREFERENCE_ZOOM_AXES_INDEPENDENTLY, true);
    }
}
