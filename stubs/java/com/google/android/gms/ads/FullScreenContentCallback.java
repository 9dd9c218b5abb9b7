/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
 * Every ad load fails with "no fill"; nothing is ever shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
