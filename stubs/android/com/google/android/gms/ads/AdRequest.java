// Plain stand-in for the Google Mobile Ads library, written for this project because the real
// library is not served here. It shows no ad.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
