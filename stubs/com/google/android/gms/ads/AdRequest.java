/*
 * Stand-in for the Google Mobile Ads service, which is not served here (see README): only the
 * members this app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Test devices matter only to the real ad service. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
