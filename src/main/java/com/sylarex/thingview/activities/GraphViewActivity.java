/*
 * Hosts GraphViewFragment in its own screen and may show an interstitial ad on back press. The ad
 * is created and loaded in onCreate only when Utils.showInternalAd allows it, and closing it
 * finishes the activity. On recreation the fragment is looked up under FRAGMENT_VIEW_GRAPH;
 * otherwise a new one is added to flGraphView.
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
import com.sylarex.thingview.GraphInfo;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.fragments.GraphViewFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GraphViewActivity extends AppCompatActivity
{
    private static final Gson GSON = new Gson();
    private static final TypeToken<GraphInfo> GRAPH_INFO = new TypeToken<GraphInfo>() {};

    GraphViewFragment viewFragment;
    /**
     * Stays null when showInternalAd was false at creation, which keeps onBackPressed from showing
     * anything.
     */
    private InterstitialAd mInterstitialAd;

    public Boolean showAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph_view);

        if (Utils.showInternalAd(this))
        {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_GRAPH_VIEW_AD_UNIT_ID");
            loadAd();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
        // Used only for a newly created fragment, and no entries are put into it here.
        Bundle args = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();

        // On recreation the fragment manager already holds the fragment, so only the reference is
        // fetched and nothing new is added.
        if (savedInstanceState != null)
            viewFragment = (GraphViewFragment) fragmentManager.getFragment(
                    savedInstanceState, Constants.FRAGMENT_VIEW_GRAPH);
        else
        {
            viewFragment = new GraphViewFragment();
            viewFragment.setArguments(args);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.flGraphView, viewFragment);
            transaction.commit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    void loadAd()
    {
        // Any failure while reading the id, hashing it or starting the load becomes a toast.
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

    @Override
    public void onBackPressed()
    {
        // Only the loaded state is checked here; showInternalAd was asked once, when the ad was
        // created.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
        {
            MyPreferences.setLastInternalAdDate(this);

            mInterstitialAd.show();

            // Normal back handling runs in both branches, right after show() is called in this
            // one.
            super.onBackPressed();
        }
        else
            super.onBackPressed();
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
