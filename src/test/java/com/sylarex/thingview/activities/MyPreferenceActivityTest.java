/*
 * Walks the settings screen and checks each change through MyPreferences' static getters. The
 * defaults are auto refresh off, a refresh time of 10, overlay on and independent axis zoom on.
 * tap clicks the row holding the preference with the given key, then idles the main looper so
 * dialogs and stored values settle. Checkbox rows toggle on each tap, and the time row opens an
 * edit dialog prefilled with 10 that stores the typed value on confirm.
 */
package com.sylarex.thingview.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyPreferenceActivityTest extends AppTestBase {

    private MyPreferenceActivity a;

    private void tap(String key) {
        ListView lv = a.getListView();
        // Rows are matched by the exact preference object, not by position, so the search finds
        // the right row wherever it sits.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getAdapter().getItem(i) == a.findPreference(key))
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsScreenChangesWhatMyPreferencesReturns() {
        a = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        assertFalse(MyPreferences.isAutoRefreshEnabled());
        assertEquals(10, MyPreferences.getAutorefreshTime());
        assertTrue(MyPreferences.isOverlayEnabled());
        assertTrue(MyPreferences.zoomAxesIndependently());

        tap("autorefresh_preference");
        tap("time_preference");
        EditTextPreference time = (EditTextPreference) a.findPreference("time_preference");
        assertEquals("10", time.getEditText().getText().toString());
        // The positive button stores "30", which getAutorefreshTime then returns as the int 30.
        time.getEditText().setText("30");
        ((AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap("overlay_preference");
        assertTrue(MyPreferences.isAutoRefreshEnabled());
        assertEquals(30, MyPreferences.getAutorefreshTime());
        assertFalse(MyPreferences.isOverlayEnabled());
        assertTrue(MyPreferences.zoomAxesIndependently());

        // Each toggle changes only its own setting: overlay stays off while zoom flips.
        tap("zoom_axes_independently");
        assertFalse(MyPreferences.zoomAxesIndependently());
        assertFalse(MyPreferences.isOverlayEnabled());
        tap("autorefresh_preference");
        assertFalse(MyPreferences.isAutoRefreshEnabled());
    }
}
