/*
 * Tests the channel list on the main screen. Saved channels show as cards with a name, a full URL
 * and a private marker. A tap opens GraphExplorerActivity with the channel as JSON, and a long
 * press plus confirm removes a row from both the list and the database. The two add buttons open
 * their forms. save and confirmDelete are public and static so MainActivityTest can reuse them.
 */
package com.sylarex.thingview.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.ChannelData;
import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.R;
import com.sylarex.thingview.ThingView;
import com.sylarex.thingview.activities.*;
import com.sylarex.thingview.data_access.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChannelListFragmentTest extends AppTestBase {

    /**
     * A publicFlag of 1 stores an empty key and any other value stores "R" + id, so id 8 gets R8.
     * The application context lets tests call this before any activity exists.
     */
    public static void save(String url, String id, String name, int publicFlag) {
        ChannelData c = new ChannelData();
        c.setServerUrl(url);
        c.setId(id);
        c.setName(name);
        c.setApiKey(publicFlag == 1 ? "" : "R" + id);
        c.setPublicFlag(publicFlag);
        new DatabaseManager(ThingView.getAppContext()).saveChannel(c);
    }

    public static void confirmDelete(ListView lv, int i) {
        // The long-click listener is invoked directly and the confirm dialog accepted; idling lets
        // the delete and the list refresh finish before callers assert.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Taking the next started intent consumes it, so two clicks in a row are each checked on their
     * own.
     */
    private static String started(MainActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listShowsCardsOpensDeletesAndAdds() {
        save("http://h:1", "7", "Open", 1);
        save("http://h:2", "8", "Secret", 0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lvChannels);
        assertEquals(2, lv.getCount());
        View open = lv.getAdapter().getView(0, null, lv), secret = lv.getAdapter().getView(1, null, lv);
        assertEquals("Open", text(open, R.id.tvCardViewText));
        assertEquals("http://h:1/channels/7", text(open, R.id.tvCardViewChannelUrl));
        // The private marker is GONE for the public card and VISIBLE for the private one.
        assertEquals(View.GONE, open.findViewById(R.id.tvPrivate).getVisibility());
        assertEquals("Secret", text(secret, R.id.tvCardViewText));
        assertEquals("http://h:2/channels/8", text(secret, R.id.tvCardViewChannelUrl));
        assertEquals(View.VISIBLE, secret.findViewById(R.id.tvPrivate).getVisibility());

        lv.performItemClick(secret, 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GraphExplorerActivity.class.getName(), i.getComponent().getClassName());
        // The extra is ChannelShortInfo as Gson JSON; decoded, it carries the full URL, key R8 and
        // the private flag.
        ChannelShortInfo ch = new Gson().fromJson(i.getStringExtra("CHANNEL_INFO"), ChannelShortInfo.class);
        assertEquals("Secret", ch.getName());
        assertEquals("http://h:2/channels/8", ch.getFullUrl());
        assertEquals("R8", ch.getApiKey());
        assertFalse(ch.isPublic());

        // Deleting row 0, Open, leaves only Secret in both the adapter and the database.
        confirmDelete(lv, 0);
        assertEquals(1, lv.getCount());
        assertEquals("Secret", ((ChannelShortInfo) lv.getAdapter().getItem(0)).getName());
        assertEquals(1, new DatabaseManager(a).getChannelList().size());

        a.findViewById(R.id.bAddChannel).performClick();
        assertEquals(AddChannelActivity.class.getName(), started(a));
        a.findViewById(R.id.bAddMyChannels).performClick();
        assertEquals(AddMyChannelsActivity.class.getName(), started(a));
    }
}
