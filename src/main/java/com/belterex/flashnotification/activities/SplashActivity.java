/*
 * Shows a splash screen with a pulsing star while an interstitial ad loads. After five seconds it
 * shows the ad if it is ready, or otherwise goes straight to MainActivity. Closing the ad requests
 * another one and then opens MainActivity.
 */
package com.belterex.flashnotification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.siimob.flash.alerts.sms.call.R;

public class SplashActivity extends Activity{
    private Handler mHandler;
    private ImageView mStar;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mStar = (ImageView) findViewById(R.id.star);
        // Fades from invisible to fully visible in 800 ms, then reverses, repeating without end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(800);
        alphaAnimation.setStartOffset(20);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        mStar.setAnimation(alphaAnimation);

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // Requesting here gives the ad the five-second delay to load before the check.
        requestNewInterstitial();

        mHandler = new Handler(Looper.getMainLooper());
        // Runs on the main thread after 5000 ms and attaches the close listener just before
        // deciding whether to show the ad.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Prepare the Interstitial Ad Listener
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        // Load Main Activity
                        startIntentMain();
                    }
                });

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    startIntentMain();
                }
            }
        }, 5000);
    }

    /**
     * Finishes the splash first so it leaves the back stack, then opens MainActivity without a
     * transition animation.
     */
    private void startIntentMain(){
        finish();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed task so it does not run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void requestNewInterstitial() {
        // Skips a new request while an ad is still loading or one is already loaded.
        if(!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("1B836852859B9E73EBD345D395557530")
                    .addTestDevice("B3C9D77AB4A968AF71D7C22F1D5A53F7")
                    .addTestDevice("2C4867D7F03AD701227AAF359D037927")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
