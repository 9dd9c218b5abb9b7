/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
 * Every ad load fails with "no fill"; nothing is ever shown.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
