/*
 * Shows a dialog without a title bar that has two buttons: one closes it, and the other opens a
 * store listing through a market: URI and then closes it.
 */
package com.sylarex.thingview.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.sylarex.thingview.R;

public class NoADDialogFragment extends DialogFragment {

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_ad_dialog, container);
        Button bClose = v.findViewById(R.id.bClose);
        // Must run before the dialog's window gets its content, which DialogFragment sets after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        bClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        Button bGoPlayStore = v.findViewById(R.id.goPlayStore);
        bGoPlayStore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    Intent i= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sylarex.thingview.full"));
                    // If no installed app handles the market: scheme, startActivity throws and
                    // dismiss is not reached.
                    startActivity(i);
                dismiss();
            }
        });

        return v;
    }
}
