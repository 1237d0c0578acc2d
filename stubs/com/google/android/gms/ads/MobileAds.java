/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls, plus two settings for tests (load delay, reward amount).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** Entry point of the stand-in; every ad reports to its listener on the main thread. */
public class MobileAds {
    /** Delay before a load reports (tests raise it past the network timeout). */
    public static long loadDelayMillis = 0;
    /** Amount of the RewardItem a rewarded video gives. */
    public static int rewardAmount = 1;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void postLoad(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, loadDelayMillis);
    }

    /** Only an id of the form ca-app-pub-DIGITS/DIGITS loads; any other fails. */
    static boolean isValidUnit(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    /**
     * Loads like the other ads; show on a loaded ad reports opened, started, completed, rewarded
     * (rewardAmount) and closed.
     */
    static class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        public boolean isLoaded() {
            return loaded;
        }

        public void loadAd(final String adUnitId, AdRequest request) {
            postLoad(new Runnable() {
                public void run() {
                    loaded = isValidUnit(adUnitId);
                    if (listener == null) {
                        return;
                    }
                    if (loaded) {
                        listener.onRewardedVideoAdLoaded();
                    } else {
                        listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            });
        }

        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final int amount = rewardAmount;
            post(new Runnable() {
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                        public int getAmount() {
                            return amount;
                        }
                    });
                    listener.onRewardedVideoAdClosed();
                }
            });
        }
    }
}
