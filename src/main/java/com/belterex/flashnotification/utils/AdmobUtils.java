/*
 * Requests a banner ad with a default AdRequest, either for a given AdView or for the AdView with
 * id bannerAds in an activity's current layout.
 */
package com.belterex.flashnotification.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.siimob.flash.alerts.sms.call.R;

public class AdmobUtils {

    /**
     * Loads the banner "bannerAds" of the given screen.
     */
    public static void loadAdsBanner(Activity activity) {
        loadAdsBanner((AdView) activity.findViewById(R.id.bannerAds));
    }

    public static void loadAdsBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
