/*
 * Drives the add-channel form from input to the saved database row. Each test fills the server,
 * channel, public and key inputs through search, which clicks the search button. The form then
 * looks up the channel on the test server and opens a details screen, which the test confirms.
 * details waits for that screen's intent and builds it, and done confirms it and reads back the
 * saved row, so done only works on a screen that details returned.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

public class AddChannelActivityTest extends AppTestBase {

    private AddChannelActivity form;

    @Before
    public void openForm() throws IOException {
        // Channel 7 is private, with read key R7 and write key W7, and names only fields 1 and 3.
        // Channel 8 is public with field 2, so the key check, the field list and the public path
        // can each be told apart.
        writeData("{'channels':[{'id':7,'name':'Boiler','description':'Basement','public':false,'read_api_key':'R7',"
                + "'write_api_key':'W7','field1':'Water','field3':'Pressure'},{'id':8,'name':'Garden','public':true,'field2':'Rain'}]}");
        // setup runs create, start and resume, so the form's views exist before search looks them
        // up.
        form = Robolectric.buildActivity(AddChannelActivity.class).setup().get();
    }

    /**
     * Every input, including the checkbox, is set on each call, so a second search in one test
     * never inherits values from the first.
     */
    private void search(String url, String channel, boolean isPublic, String key) {
        ((EditText) form.findViewById(R.id.etServer)).setText(url);
        ((EditText) form.findViewById(R.id.etChannel)).setText(channel);
        ((CheckBox) form.findViewById(R.id.cbIsPublic)).setChecked(isPublic);
        ((EditText) form.findViewById(R.id.etAPIKey)).setText(key);
        form.findViewById(R.id.bSearch).performClick();
    }

    private AddChannelDetailsActivity details() {
        // The lookup finishes off the main thread, so the test polls with peek, which leaves the
        // intent queued, and only then takes it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Building the details activity from that exact intent hands it whatever the form attached
        // for the found channel.
        return Robolectric.buildActivity(AddChannelDetailsActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    private ChannelShortInfo done(AddChannelDetailsActivity details) {
        details.findViewById(R.id.bAddChannelDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        List<ChannelShortInfo> saved = new DatabaseManager(context()).getChannelList();
        // Exactly one row shows the channel was saved once and that nothing was written before the
        // confirm.
        assertEquals(1, saved.size());
        assertEquals(server.getUrl(), saved.get(0).getServerUrl());
        return saved.get(0);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void privateChannelIsFetchedShownAndSaved() {
        // Reading with R7 succeeds; the list holds only fields 1 and 3 in field order, "Water"
        // then "Pressure", since channel 7 has no field 2.
        search(server.getUrl(), "7", false, "R7");
        AddChannelDetailsActivity details = details();

        assertEquals("Boiler", text(details.findViewById(R.id.tvName)));
        assertEquals("Basement", text(details.findViewById(R.id.tvDescription)));
        ListView fields = details.findViewById(R.id.lvFields);
        assertEquals(2, fields.getAdapter().getCount());
        assertEquals("Water", text((TextView) fields.getAdapter().getView(0, null, fields)));
        assertEquals("Pressure", text((TextView) fields.getAdapter().getView(1, null, fields)));
        ChannelShortInfo saved = done(details);
        assertEquals("7", saved.getId());
        assertEquals("R7", saved.getApiKey());
        assertFalse(saved.isPublic());
    }

    @Test
    public void eachBadFieldToastsAndPublicNeedsNoKey() {
        // A bad URL, a non-numeric channel and an empty key on a private channel each fail their
        // own check, so all three toasts show at once without any server call.
        search("not a url", "7x", false, "");
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(form.getString(R.string.error_invalid_server_url)));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.error_invalid_channel)));
        assertTrue(ShadowToast.showedToast(form.getString(R.string.error_enter_api_key)));

        // A public search with an empty key passes, and the toast count stays at 3 through the
        // save; the empty key is stored as "".
        search(server.getUrl(), "8", true, "");
        ChannelShortInfo saved = done(details());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("8", saved.getId());
        assertEquals("", saved.getApiKey());
        assertTrue(saved.isPublic());
    }

    @Test
    public void wrongKeyToastsRequestFailed() {
        // W7 is the write key, which the server refuses for reading, so the form toasts the
        // failure and starts nothing.
        search(server.getUrl(), "7", false, "W7");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Error Request failed, check parameters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
