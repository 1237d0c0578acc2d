/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls. MobileAds.getRewardedVideoAdInstance returns the implementation.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad. */
public interface RewardedVideoAd {
    boolean isLoaded();

    void show();

    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
}
