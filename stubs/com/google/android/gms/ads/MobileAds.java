/*
 * Stand-in for the Google Mobile Ads service, which is not served here (see README): only the
 * members this app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // no ad service to set up
    }
}
