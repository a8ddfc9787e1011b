/*
 * Stand-in for the Google Mobile Ads service, which is not served here (see README): only the
 * members this app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that is asked for but never loads, so it is never shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The listener is never called: no ad is ever shown, so none is closed. */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        // the request fails at once: no ad service here
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
