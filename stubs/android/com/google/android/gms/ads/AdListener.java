// Plain stand-in for the Google Mobile Ads library, written for this project because the real
// library is not served here. It shows no ad.
package com.google.android.gms.ads;

/**
 * Hears what happens to an ad. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
