package com.sylarex.thingview.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylarex.thingview.fragments.ViewHistoryFragment;

/**
 * Hosts ViewHistoryFragment, which takes its graph from ActivityParameter and sets its own toolbar
 * as the action bar.
 */
public class ViewHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ViewHistoryFragment())
                    .commit();
        }
    }
}
