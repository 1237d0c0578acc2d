/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls.
 */
package com.google.android.gms.ads;

/** Ad events of an AdView or InterstitialAd, delivered on the main thread. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
