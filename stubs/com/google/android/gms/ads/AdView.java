/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls, plus getters that tests read.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * A banner view. loadAd reports on the main thread: an ad unit id that is not a ca-app-pub-…/… id
 * fails with error code 1, any other id loads and the view turns into a solid block.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void loadAd(AdRequest request) {
        MobileAds.postLoad(new Runnable() {
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (MobileAds.isValidUnit(adUnitId)) {
                    setBackgroundColor(Color.rgb(255, 160, 0));
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
