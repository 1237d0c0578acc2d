/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls.
 */
package com.google.android.gms.ads.reward;

/** Events of a RewardedVideoAd, delivered on the main thread. */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
