/*
 * Decides at launch whether to show a start-up interstitial ad, then opens MainActivity as the
 * root of a fresh task. shouldShowStartAd compares the stored last-ad time with now. When it says
 * yes, the ad SDK is initialized and an ad is loaded; the listener shows the ad once it has loaded
 * and moves on to MainActivity when the ad is closed or fails to load. Otherwise MainActivity
 * opens at once.
 */
package com.sylarex.thingview.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylarex.thingview.Constants;
import com.sylarex.thingview.MyPreferences;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // shouldShowStartAd also calls the MyPreferences date setters on first run and whenever it
        // returns true, so calling it changes stored state as well as answering.
        if (shouldShowStartAd(this.getBaseContext()))
        {
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_LOADING_AD_UNIT_ID");
            loadAd();

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it arrives, so the user stays on this screen
                    // until the load finishes or fails.
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // No ad to show: go on to the main screen as after a closed one.
                    onAdClosed();
                }

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();

                    Intent intent = new Intent(LoadingActivity.this.getBaseContext(), MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes this loading screen and anything
                    // else in the task, so back from MainActivity does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
        }
        else
        {
            Intent intent = new Intent(LoadingActivity.this.getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    void loadAd()
    {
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
        Toast toast = Toast.makeText(getApplicationContext(), ("Error " + e.getMessage()), Toast.LENGTH_LONG);
        toast.show();
    }

    public boolean shouldShowStartAd(Context context)
    {

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preference = context.getSharedPreferences(MyPreferences.PREFERENCE, 0);

        String date = preference.getString(Constants.DATE_LAST_INTERSTITIAL, "");

        // An empty stored date means none has been saved yet; the setters are called and no ad is
        // shown on that first launch.
        if (date.compareTo("") == 0)
        {
            MyPreferences.setAdDate(context);
            MyPreferences.setLastInternalAdDate(context);
            return false;
        }

        // The stored string must match this pattern; a parse failure leaves dtLastAdDate at now,
        // which gives a difference near zero and no ad.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date dtLastAdDate = new Date();
        try
        {
            dtLastAdDate = sdf.parse(date);
        }
        catch (Exception ex)
        {
            showException(ex);
        }

        long diff = new Date().getTime() - dtLastAdDate.getTime();
        // Integer division drops partial hours and the test below is strictly greater than 24, so
        // 25 whole hours must pass: 24 h 59 min gives 24 and false, 25 h gives 25 and true.
        long diffHours = diff / 1000 / 3600;

        if (diffHours > 24)
        {
            MyPreferences.setAdDate(context);
            MyPreferences.setLastInternalAdDate(context);
            return true;
        }

        return false;
    }
}
