/*
 * Tests importing every channel of a user key. search fills the server and user key and clicks
 * search, the form asks the test server for that user's channels, and it opens
 * ConfirmMyChannelsActivity with one checked row per channel. Only rows still checked there are
 * saved, each with the channel's read key, the user key and the public flag from the server. The
 * other tests cover the toasts for bad input and an unknown key, and the help dialog.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.ChannelShortInfo;
import com.sylarex.thingview.R;
import com.sylarex.thingview.data_access.DatabaseManager;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddMyChannelsActivityTest extends AppTestBase {

    private AddMyChannelsActivity form;

    @Before
    public void openForm() throws IOException {
        // User U1 owns channels 1 to 3; channel 4 belongs to no user and so must not be listed.
        // Channels 2 and 3 carry no public entry and come back private.
        writeData("{'channels':[{'id':1,'name':'Roof','public':true,'read_api_key':'R1','write_api_key':'W1'},"
                + "{'id':2,'name':'Cellar','read_api_key':'R2','write_api_key':'W2'},{'id':3,'name':'Shed','read_api_key':'R3',"
                + "'write_api_key':'W3'},{'id':4,'name':'Other','public':true}],'users':[{'api_key':'U1','channels':[1,2,3]}]}");
        form = Robolectric.buildActivity(AddMyChannelsActivity.class).setup().get();
    }

    private void search(String url, String userKey) {
        ((EditText) form.findViewById(R.id.etServer)).setText(url);
        ((EditText) form.findViewById(R.id.etUserKey)).setText(userKey);
        form.findViewById(R.id.bSearch).performClick();
    }

    /**
     * Every saved row must carry U1, the key the search used, and the server URL that was
     * searched.
     */
    private static void assertSaved(ChannelShortInfo c, String id, String readKey, boolean isPublic, String url) {
        assertEquals(id, c.getId());
        assertEquals(readKey, c.getApiKey());
        assertEquals("U1", c.getUserKey());
        assertEquals(url, c.getServerUrl());
        assertEquals(isPublic, c.isPublic());
    }

    @Test
    public void userChannelsAreListedCheckedAndOnlyCheckedOnesSaved() {
        search(server.getUrl(), "U1");
        // The confirm screen is started after an asynchronous fetch, so the test waits for the
        // intent before building the screen from it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        ConfirmMyChannelsActivity confirm = Robolectric.buildActivity(ConfirmMyChannelsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();

        ListView list = confirm.findViewById(R.id.lvChannels);
        String[] names = {"Roof", "Cellar", "Shed"};
        // getChildCount counts rows actually laid out, so all three rows are on screen, in the
        // server's order, and each starts checked.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.tvChannelName)).getText().toString());
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.cbSelected)).isChecked());
        }
        // Unchecks the second row, Cellar.
        list.getChildAt(1).findViewById(R.id.cbSelected).performClick();
        // the row drawn again, as after scrolling, keeps the unchecked box
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cbSelected)).isChecked());
        confirm.findViewById(R.id.bSaveChannels).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        List<ChannelShortInfo> saved = new DatabaseManager(context()).getChannelList();
        // Two rows remain in list order, Roof then Shed: Roof keeps its public flag and Shed is
        // private, each with its own read key.
        assertEquals(2, saved.size());
        assertSaved(saved.get(0), "1", "R1", true, server.getUrl());
        assertSaved(saved.get(1), "3", "R3", false, server.getUrl());
    }

    @Test
    public void badServerEmptyKeyAndUnknownKeyToast() {
        // Both checks run before any request, giving two toasts; the empty-key message is a fixed
        // string, not a resource.
        search("not a url", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(form.getString(R.string.error_invalid_server_url)));
        assertTrue(ShadowToast.showedToast("user API key is required"));

        // U9 is not among the server's users, so the third toast reports the invalid key and no
        // confirm screen is started.
        search(server.getUrl(), "U9");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Error invalid user key", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void helpButtonShowsInfoDialog() {
        form.findViewById(R.id.bHelpUserKey).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Info", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
    }
}
