/*
 * Hosts GraphExplorerFragment in its own screen for one channel and may show an interstitial ad
 * when the user leaves. onCreate either restores the fragment saved by onSaveInstanceState or
 * creates it with the channel JSON from the launching intent. The ad is created and loaded only
 * when Utils.showInternalAd allows it, and closing it finishes the activity. A back press shows a
 * loaded ad, records the ad time and then continues with normal back handling.
 */
package com.sylarex.thingview.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylarex.thingview.Constants;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.fragments.GraphExplorerFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GraphExplorerActivity extends AppCompatActivity
{

    /**
     * Kept in a field so onSaveInstanceState can store it under FRAGMENT_EXPLORER and onCreate can
     * fetch the same instance after recreation.
     */
    GraphExplorerFragment explorerFragment;

    private AdView adView;
    /**
     * Stays null when showInternalAd was false at creation; onBackPressed checks for that.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_explorer);

        FragmentManager fragmentManager = getFragmentManager();

        if (Utils.showInternalAd(this))
        {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_GRAPH_EXPLORER_AD_UNIT_ID");
            loadAd();

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }

        // On recreation the fragment manager already holds the fragment, so only the reference is
        // fetched; no second copy is added.
        if (savedInstanceState != null)
            explorerFragment = (GraphExplorerFragment) fragmentManager.getFragment(
                    savedInstanceState, Constants.FRAGMENT_EXPLORER);
        else
        {
            // The channel JSON is passed on unchanged under the same CHANNEL_INFO key for the
            // fragment to read.
            String channelInfoJSON = getIntent().getStringExtra(Constants.CHANNEL_INFO);

            explorerFragment = new GraphExplorerFragment();

            Bundle args = new Bundle();
            args.putString(Constants.CHANNEL_INFO, channelInfoJSON);
            explorerFragment.setArguments(args);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.flGraphExplorer, explorerFragment);
            transaction.commit();

        }

        // setStatusBarColor needs API 21 and only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed() {

        // showInternalAd is asked again here, so the ad appears only if it is still allowed at the
        // moment of leaving.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Utils.showInternalAd(this))
        {
            MyPreferences.setLastInternalAdDate(this);
            mInterstitialAd.show();
        }

        // Runs whether or not the ad was shown.
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.putFragment(outState, Constants.FRAGMENT_EXPLORER, explorerFragment);
    }

    void loadAd()
    {
        // Any failure while reading the device id, hashing it or starting the load becomes a toast
        // instead of breaking onCreate.
        try {
            String id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            String deviceId = Utils.md5(id).toUpperCase();

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
        catch (Exception e)
        {
            showException(e);
        }
    }

    private void showException(Exception e)
    {
        // A failure to build or show the toast is ignored, so reporting an error cannot itself
        // throw.
        try
        {
            Toast toast = Toast.makeText(this, ("Error " + e.getMessage()), Toast.LENGTH_LONG);
            toast.show();
        }
        catch (Exception ex)
        {

        }
    }
}
