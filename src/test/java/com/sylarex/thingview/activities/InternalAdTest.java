/*
 * Checks when the app's own interstitial runs. Utils.showInternalAd is true only when the
 * DATE_LAST_INTERSTITIAL_INTERNAL stamp exists, parses, and is more than a day old. When it is
 * due, leaving the graph explorer or the graph view writes a new stamp, and the tests use that
 * changed stamp as their sign that the ad ran. stamp stores a date in the app's preference file
 * and hoursAgo formats one in the same pattern. explorer opens public channel 5 from seeded server
 * data, and backAndGetDate presses back and reads the stamp once the screen is finishing.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InternalAdTest extends AppTestBase {

    private SharedPreferences prefs() {
        return context().getSharedPreferences(MyPreferences.PREFERENCE, 0);
    }

    private String stamp(String date) {
        prefs().edit().putString(Constants.DATE_LAST_INTERSTITIAL_INTERNAL, date).commit();
        return date;
    }

    private static String hoursAgo(int h) {
        // The long multiplier keeps the sum in long arithmetic; 25 hours is 90,000,000 ms before
        // now.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - h * 3600000L));
    }

    private GraphExplorerActivity explorer(String windows) throws Exception {
        // The single entry is ten minutes old, so the channel has recent data to draw.
        writeData("{'channels':[{'id':5,'name':'Garden','public':true,'field1':'Temp','windows':[" + windows
                + "],'entries':[{'created_at':'" + minutesAgo(10) + "','field1':'21'}]}]}");
        ChannelShortInfo c = new ChannelShortInfo("5", "Garden");
        c.setServerUrl(server.getUrl());
        c.setApiKey("");
        c.setPublic(true);
        Intent i = new Intent(context(), GraphExplorerActivity.class).putExtra("CHANNEL_INFO", new Gson().toJson(c));
        return Robolectric.buildActivity(GraphExplorerActivity.class, i).setup().get();
    }

    private String backAndGetDate(android.app.Activity a) {
        a.onBackPressed();
        // The stamp is read only after back handling has finished the activity, so it reflects any
        // ad shown on leaving.
        waitFor(a::isFinishing);
        return prefs().getString(Constants.DATE_LAST_INTERSTITIAL_INTERNAL, null);
    }

    @Test
    public void leavingExplorerAndGraphViewAfterADayShowsTheAd() throws Exception {
        String old = stamp(hoursAgo(25));
        // Two windows keep the explorer open as a list, so back leaves the explorer itself.
        GraphExplorerActivity a = explorer("{'position':1,'content_id':'1'},{'position':2,'content_type':'widget','content_id':'1'}");
        assertNotEquals(old, backAndGetDate(a));
        // The fresh stamp makes the ad not due again straight away.
        assertFalse(Utils.showInternalAd(context()));

        old = stamp(hoursAgo(25));
        // With one chart window the explorer opens GraphViewActivity and finishes, so this half
        // checks the ad on leaving the graph view.
        a = explorer("{'position':1,'content_id':'1'}");
        waitFor(a::isFinishing);
        Intent graph = shadowOf(a).getNextStartedActivity();
        GraphViewActivity g = Robolectric.buildActivity(GraphViewActivity.class, graph).setup().get();
        assertNotEquals(old, backAndGetDate(g));
    }

    @Test
    public void showInternalAdNeedsAReadableDateOverADayOld() throws Exception {
        // With no stamp the ad is not due, an unparseable text is refused, and only a 25-hour-old
        // date passes.
        assertFalse(Utils.showInternalAd(context()));
        stamp("yesterday");
        assertFalse(Utils.showInternalAd(context()));
        stamp(hoursAgo(25));
        assertTrue(Utils.showInternalAd(context()));

        // 23 hours is under a day, so leaving the explorer keeps this stamp unchanged.
        String recent = stamp(hoursAgo(23));
        assertFalse(Utils.showInternalAd(context()));
        assertEquals(recent, backAndGetDate(explorer("{'position':1,'content_id':'1'},{'position':2,'content_id':'1'}")));
    }
}
