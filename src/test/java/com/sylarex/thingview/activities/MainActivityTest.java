/*
 * Exercises MainActivity's chrome and layouts. Covered are the toolbar title, the dialog shown on
 * launch with its close and store buttons, the press-back-twice exit, and the settings menu. On a
 * large landscape screen, tapping a channel previews its charts beside the list instead of opening
 * another screen. The two-pane test seeds two chart windows on the test server, saves the channel
 * through ChannelListFragmentTest.save and removes it through that class's confirmDelete.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.R;
import com.sylarex.thingview.fragments.ChannelListFragmentTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void mainScreenTitleDialogOnceBackTwiceAndSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ThingView", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // The dialog is already showing right after setup, and its close button dismisses it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.bClose).performClick();
        assertFalse(d.isShowing());

        // The first back only toasts. After 4 idle seconds the second press again fails to exit,
        // and only a third press soon after the second finishes, so the window for the second
        // press is under 4 seconds.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch shows no new dialog, so the shown count stays at the first activity's
        // single dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        shadowOf(b).clickMenuItem(R.id.action_settings);
        assertEquals(MyPreferenceActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goToStoreSendsMarketIntent() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        // The store button starts an ACTION_VIEW intent for the market details page and dismisses
        // the dialog.
        d.findViewById(R.id.goPlayStore).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.sylarex.thingview.full", i.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void twoPanePreviewsTappedChannelAndClearsOnDelete() throws Exception {
        // The windows are listed with position 2 first, and the preview must still load both
        // charts.
        writeData("{'channels':[{'id':5,'name':'Garden','public':true,'field1':'T','field2':'H',"
                + "'windows':[{'position':2,'content_type':'chart','content_id':'2'},{'position':1,'content_type':'chart','content_id':'1'}],"
                + "'entries':[{'created_at':'" + minutesAgo(5) + "','field1':'1','field2':'2'}]}]}");
        ChannelListFragmentTest.save(server.getUrl(), "5", "Garden", 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lvChannels);
        TextView title = a.findViewById(R.id.tvChannelTitle);
        RecyclerView rv = a.findViewById(R.id.rvGraphs);

        // In two-pane mode the tap sets the title to " - Garden" with its separator, and loads the
        // charts asynchronously into rvGraphs in this same activity, starting no new activity.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(" - Garden", title.getText().toString());
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Deleting the channel being previewed clears both the title and the chart list.
        ChannelListFragmentTest.confirmDelete(lv, 0);
        assertEquals("", title.getText().toString());
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
