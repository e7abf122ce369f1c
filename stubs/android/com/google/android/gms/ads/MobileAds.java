// Plain stand-in for the Google Mobile Ads library, written for this project because the real
// library is not served here. It shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: no ad is ever fetched. */
    public static void initialize(Context context, String applicationId) {
    }
}
