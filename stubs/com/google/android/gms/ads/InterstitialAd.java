/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. loadAd reports on the main thread (an ad unit id that is not a ca-app-pub-…/…
 * id fails with error code 1); show on a loaded ad reports opened and then closed, after which the
 * ad is used up.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        MobileAds.postLoad(new Runnable() {
            public void run() {
                loaded = MobileAds.isValidUnit(adUnitId);
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
