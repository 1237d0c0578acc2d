/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls.
 */
package com.google.android.gms.ads.reward;

/** The reward a rewarded video gives. */
public interface RewardItem {
    int getAmount();
}
