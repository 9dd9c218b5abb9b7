/*
 * Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
 * Every ad load fails with "no fill"; nothing is ever shown.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
