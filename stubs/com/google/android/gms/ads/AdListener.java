/*
 * Stand-in for the Google Mobile Ads service, which is not served here (see README): only the
 * members this app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
