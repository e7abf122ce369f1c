/*
 * Tests the graph explorer. It reads the channel from the CHANNEL_INFO extra, fetches its windows
 * and feed from the test server, and fills rvGraphs with a GraphsRecyclerViewAdapter of GraphInfo
 * cards sorted by position. data seeds channel 5 with three fields, two entries ten minutes apart
 * and user U5 owning the channel, and it can be called again mid-test to change what the next load
 * reads. open returns the controller so tests can recreate or destroy the activity. waitCards
 * polls because loading runs off the main thread, and fields condenses each card to position,
 * field and type, as in "2:2Columns".
 */
package com.sylarex.thingview.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sylarex.thingview.ActivityParameter;
import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.Constants;
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.R;
import com.sylarex.thingview.activities.GraphExplorerActivity;
import com.sylarex.thingview.activities.GraphViewActivity;
import com.sylarex.thingview.adapters.GraphsRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GraphExplorerFragmentTest extends AppTestBase {

    /**
     * Position 2 comes first so sorting shows; its &type=column option turns that card into
     * Columns.
     */
    private static final String TWO = "{'position':2,'content_id':'2','options':'&type=column'},{'position':1,'content_id':'1'}";

    private void data(boolean pub, String windows, String last) throws Exception {
        // The newer entry's field1 is the value the test picks, which the first card shows as its
        // last value.
        writeData("{'channels':[{'id':5,'name':'Garden','public':" + pub + ",'read_api_key':'R5','field1':'Temp',"
                + "'field2':'Hum','field3':'Wind','windows':[" + windows + "],'entries':[{'created_at':'" + minutesAgo(20)
                + "','field1':'21','field2':'60','field3':'3'},{'created_at':'" + minutesAgo(10) + "','field1':'" + last
                + "','field2':'61','field3':'4'}]}],'users':[{'api_key':'U5','channels':[5]}]}");
    }

    private ActivityController<GraphExplorerActivity> open(boolean pub, String key, String user) {
        ChannelShortInfo c = new ChannelShortInfo("5", "Garden");
        c.setServerUrl(server.getUrl());
        c.setApiKey(key);
        c.setUserKey(user);
        c.setPublic(pub);
        Intent i = new Intent(context(), GraphExplorerActivity.class).putExtra("CHANNEL_INFO", new Gson().toJson(c));
        // setup starts the load; callers wait for cards or toasts before asserting.
        return Robolectric.buildActivity(GraphExplorerActivity.class, i).setup();
    }

    private static GraphsRecyclerViewAdapter cards(Activity a) {
        return (GraphsRecyclerViewAdapter) ((RecyclerView) a.findViewById(R.id.rvGraphs)).getAdapter();
    }

    private static GraphsRecyclerViewAdapter waitCards(Activity a, int n) {
        waitFor(() -> cards(a) != null && cards(a).getItemCount() == n);
        return cards(a);
    }

    private static View card(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rvGraphs);
        // The list is measured and laid out at exactly 480 by 1600 so view holders get bound;
        // unbound positions would have no holder to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String last(Activity a, int i) {
        return ((TextView) card(a, i).findViewById(R.id.tvLastValue)).getText().toString();
    }

    private static String fields(GraphsRecyclerViewAdapter ad) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ad.getItemCount(); i++) {
            GraphInfo g = ad.getGraphAtPosition(i);
            // Field index and type are joined with no separator, so field 1 as a line reads
            // "1:1Line".
            b.append(g.getPosition()).append(':').append(g.getFieldIndex()).append(g.getGraphType()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void publicChannelShowsSortedCardsTapOpensGraphAndReloadLoadsAgain() throws Exception {
        // Five windows give four cards: the private window at position 5 is left out for a public
        // viewer. The widget and matlab windows become Line cards whose field index is their
        // content id, 1 and 9, and they carry widget URLs built from those ids.
        data(true, "{'position':4,'content_type':'matlab','content_id':'9'},{'position':3,'content_type':'widget','content_id':'1'},"
                + TWO + ",{'position':5,'content_id':'3','visibility':'private'}", "23");
        GraphExplorerActivity a = open(true, "", null).get();
        GraphsRecyclerViewAdapter ad = waitCards(a, 4);

        assertEquals("1:1Line 2:2Columns 3:1Line 4:9Line", fields(ad));
        assertEquals(server.getUrl() + "/channels/5/widgets/1", ad.getGraphAtPosition(2).getWidgetUrl());
        assertEquals(server.getUrl() + "/apps/matlab_visualizations/9", ad.getGraphAtPosition(3).getWidgetUrl());
        // "23" is shown as "23.0 on " followed by the time; the message argument reports the
        // actual text if the check fails.
        assertTrue(last(a, 0), last(a, 0).startsWith("23.0 on "));

        View c = card(a, 1);
        // Taps the centre of card 1 with a down and up pair. The tap must open GraphViewActivity
        // and hand over that very GraphInfo through ActivityParameter.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        RecyclerView rv = a.findViewById(R.id.rvGraphs);
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(GraphViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertSame(ad.getGraphAtPosition(1), ActivityParameter.getInstance().getGraphInfo());

        // Reload replaces the adapter, so the wait compares against the old one and then sees the
        // two new cards with 24.5.
        data(true, TWO, "24.5");
        a.findViewById(R.id.fabReload).performClick();
        waitFor(() -> cards(a) != ad && cards(a).getItemCount() == 2);
        assertTrue(last(a, 0).startsWith("24.5 on "));
    }

    @Test
    public void privateChannelUsesAlternativeOrPrivateWindowsAndAWrongKeyToastsError() throws Exception {
        // With only a read key, the private channel gets one Line card per field, three in all.
        // Adding user key U5 uses the window list instead, including the private column window.
        data(false, "{'position':1,'content_id':'1'},{'position':2,'content_id':'3','options':'&type=column','visibility':'private'}", "23");
        assertEquals("1:1Line 2:2Line 3:3Line", fields(waitCards(open(false, "R5", null).get(), 3)));
        assertEquals("1:1Line 2:3Columns", fields(waitCards(open(false, "R5", "U5").get(), 2)));

        // A wrong key makes the request fail, shown as a toast starting "Error ".
        open(false, "WRONG", null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error "));

        // A private channel opened with no key at all ends in the no-charts toast.
        open(false, "", null);
        waitFor(() -> "No charts available, maybe the channel is private".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reloadTappedTwiceShowsEachCardOnce() throws Exception {
        data(true, TWO, "23");
        GraphExplorerActivity a = open(true, "", null).get();
        GraphsRecyclerViewAdapter ad = waitCards(a, 2);

        // Two quick reloads must still end with each card shown once, in the same sorted order.
        a.findViewById(R.id.fabReload).performClick();
        a.findViewById(R.id.fabReload).performClick();
        // both window lists arrive before the main thread takes either, so the feed tasks of the
        // two loads run side by side
        Thread.sleep(1000);
        waitFor(() -> cards(a) != ad);
        // every feed task has reported
        Thread.sleep(1000);
        // Idling runs the results posted to the main thread before the cards are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1:1Line 2:2Columns", fields(cards(a)));
    }

    @Test
    public void singleChartOpensGraphViewAndFinishes() throws Exception {
        // With a single window the explorer skips the list, opens GraphViewActivity for field 2
        // and finishes itself.
        data(true, "{'position':1,'content_id':'2'}", "23");
        GraphExplorerActivity a = open(true, "", null).get();
        waitFor(a::isFinishing);

        assertEquals(GraphViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ActivityParameter.getInstance().getGraphInfo().getFieldIndex());
    }

    @Test
    public void autoRefreshLoadsNewDataWithoutDuplicateCards() throws Exception {
        // Turns on auto refresh with a time of "1", so new data arrives while the test waits and
        // without any tap.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(Constants.PREFERENCE_AUTOREFRESH, true).putString(Constants.PREFERENCE_TIME, "1").commit();
        data(true, TWO, "23");
        ActivityController<GraphExplorerActivity> ctl = open(true, "", null);
        GraphExplorerActivity a = ctl.get();
        waitCards(a, 2);

        // Each reseed must show up on the first card by itself, and the repeated refreshes must
        // still leave exactly two cards.
        for (String v : new String[] {"24.5", "26.0"}) {
            data(true, TWO, v);
            waitFor(() -> last(a, 0).startsWith(v + " on "));
        }
        assertEquals("1:1Line 2:2Columns", fields(cards(a)));
        // The controller is taken through pause, stop and destroy to end the activity before the
        // test returns.
        ctl.pause().stop().destroy();
    }

    @Test
    public void cardsSurviveRotationWithoutReload() throws Exception {
        data(true, TWO, "23");
        ActivityController<GraphExplorerActivity> ctl = open(true, "", null);
        waitCards(ctl.get(), 2);
        // The data is changed to 30 before recreate, yet the cards still read 23.0 and are there
        // without waiting, so recreate kept the loaded cards instead of fetching again.
        data(true, TWO, "30");

        ctl.recreate();
        GraphsRecyclerViewAdapter ad = cards(ctl.get());
        assertEquals("1:1Line 2:2Columns", fields(ad));
        assertTrue(last(ctl.get(), 0).startsWith("23.0 on "));
    }

    @Test
    public void windowOptionsAreParsedIntoTheGraphs() throws Exception {
        // Window 1 takes results=60, type=column and %23ff0000, decoded to #ff0000, and reads
        // timescale 10 from the html iframe URL. Window 2 takes days, average, colour green, min
        // and max, with timescale 1. Window 3's options have no leading &, so its min=3 is not
        // applied while median and sum are, and the unreadable colour %23zz comes out as red.
        data(true, "{'position':1,'content_id':'1','options':'&results=60&type=column&color=%23ff0000',"
                + "'html':'<iframe src=/channels/5/charts/1?timescale=10></iframe>'},"
                + "{'position':2,'content_id':'2','options':'&days=2&average=30&color=green&min=5&max=90'},"
                + "{'position':3,'content_id':'3','options':'min=3&median=15&sum=60&color=%23zz'}", "23");
        GraphsRecyclerViewAdapter ad = waitCards(open(true, "", null).get(), 3);

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            GraphInfo g = ad.getGraphAtPosition(i);
            b.append(String.join(",", g.getGraphType().name(), g.getColor(), g.getResultCount(), "" + g.getTimeScale(),
                    g.getDays(), g.getAverage(), g.getMedian(), g.getSum(), g.getMin(), g.getMax())).append(';');
        }
        // Options a window does not set come out as empty strings, so adjacent commas mark them.
        assertEquals("Columns,#ff0000,60,10,,,,,,;Line,green,,1,2,30,,,5,90;Line,red,,1,,,15,60,,;", b.toString());
    }
}
