/*
 * Covers the start screen, which decides from the DATE_LAST_INTERSTITIAL stamp whether the start
 * interstitial is due, and in each tested case then opens MainActivity. A first run with no stamps
 * writes both ad dates and moves on at once. A stamp more than 24 hours old makes it load the ad
 * and replace the stamp before opening main, and the offline case still reaches main. adDates
 * reads the preference file named by MyPreferences.PREFERENCE.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadingActivityTest extends AppTestBase {

    private SharedPreferences adDates() {
        return context().getSharedPreferences(MyPreferences.PREFERENCE, 0);
    }

    @Test
    public void firstRunStampsBothAdDatesAndOpensMain() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After a first run, both stamps are non-empty.
        assertNotEquals("", adDates().getString(Constants.DATE_LAST_INTERSTITIAL, ""));
        assertNotEquals("", adDates().getString(Constants.DATE_LAST_INTERSTITIAL_INTERNAL, ""));
    }

    private String stampHoursAgo(int hours) {
        // 26 hours gives 93,600,000 ms before now; the long multiplier keeps the product from
        // overflowing int.
        String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
        adDates().edit().putString(Constants.DATE_LAST_INTERSTITIAL, date).commit();
        return date;
    }

    @Test
    public void startAdNeedsMoreThan24FullHours() {
        // Exactly 24 hours is not more than 24, so main opens at once and the stamp is left as
        // written.
        String recent = stampHoursAgo(24);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(recent, adDates().getString(Constants.DATE_LAST_INTERSTITIAL, ""));
    }

    @Test
    public void dueStartAdLoadsClosesAndOpensMain() {
        String old = stampHoursAgo(26);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The ad path is asynchronous, so the test waits for the start of main.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(old, adDates().getString(Constants.DATE_LAST_INTERSTITIAL, ""));
    }

    @Test
    public void dueStartAdThatCannotLoadOfflineStillOpensMain() {
        stampHoursAgo(26);
        // With no active network the ad cannot load, and the screen must still go on to main.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
