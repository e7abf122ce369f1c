package com.sylarex.thingview.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.sylarex.thingview.R;

/**
 * Settings screen for the values MyPreferences reads from the default preferences.
 */
public class MyPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
