package com.pokkt.sdk.adnetworks;

import ads.adapter.admob.BannerAdapter;
import ads.adapter.admob.InterstitialAdapter;
import ads.adapter.admob.RewardedVideoAdapter;
import ads.adapter.core.banner.BannerContainer;
import ads.adapter.core.callback.Callback;
import app.AdSdk;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.data.SdkSettings;
import app.model.ad.Ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.banners.PokktBannerView;

/**
 * Serves ads from Google Mobile Ads through the three adapters: VIDEO by the rewarded video
 * adapter, INTERSTITIAL by the interstitial adapter, BANNER by the banner adapter, which loads the
 * banner when it is shown. A load with no result within the network timeout fails and the adapter's
 * onTimeout runs.
 */
public class GoogleAdNetwork extends AdNetwork {
    /** Extras key of the comma-separated test device ids. */
    public static final String TEST_DEVICES_KEY = "test_device_ids";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BannerAdapter bannerAdapter;
    private final InterstitialAdapter interstitialAdapter;
    private final RewardedVideoAdapter rewardedVideoAdapter;

    public GoogleAdNetwork(Context context, CampaignConfig networkInfo) {
        super(context, networkInfo);
        String testDevices = networkInfo.getExtras().get(TEST_DEVICES_KEY);
        if (testDevices == null) {
            testDevices = "";
        }
        bannerAdapter = new BannerAdapter(networkInfo, testDevices);
        interstitialAdapter = new InterstitialAdapter(networkInfo, testDevices);
        rewardedVideoAdapter = new RewardedVideoAdapter(networkInfo, testDevices);
    }

    @Override
    public void cacheAd(AdConfig config, DownloadCallback<Double, String> callback) {
        if (config.adFormat == AdFormat.VIDEO) {
            rewardedVideoAdapter.cacheVideo(config, timed(callback, rewardedVideoAdapter::onTimeout), context);
        } else if (config.adFormat == AdFormat.INTERSTITIAL) {
            interstitialAdapter.cacheInterstitial(config, timed(callback, interstitialAdapter::onTimeout), context);
        } else if (config.adFormat == AdFormat.BANNER) {
            callback.onSuccess(0.0);
        } else {
            callback.onFailure("Ad format not supported: " + config.adFormat);
        }
    }

    @Override
    public boolean isAdAvailable(AdConfig config) {
        if (config.adFormat == AdFormat.VIDEO) {
            return rewardedVideoAdapter.isVideoAvailable(config);
        } else if (config.adFormat == AdFormat.INTERSTITIAL) {
            return interstitialAdapter.isAdAvailable(config);
        }
        return config.adFormat == AdFormat.BANNER;
    }

    @Override
    public void showAd(final AdConfig config, PokktBannerView bannerView, final DownloadCallback<Void, String> callback) {
        Callback<String> failure = callback::onFailure;
        if (config.adFormat == AdFormat.VIDEO) {
            rewardedVideoAdapter.showVideo(config, failure);
        } else if (config.adFormat == AdFormat.INTERSTITIAL) {
            interstitialAdapter.showInterstitial(config, failure);
        } else if (config.adFormat == AdFormat.BANNER && bannerView != null) {
            // The banner is displayed once it is in the banner view.
            final DownloadCallback<Void, String> loaded = timed(callback, bannerAdapter::onTimeout);
            // A banner cached by an earlier show ends first, so this view gets a newly loaded one.
            bannerAdapter.destroyBanner(config);
            bannerAdapter.cacheBanner(config, new BannerContainer(bannerView), new DownloadCallback<Ad, String>() {
                public void onSuccess(Ad ad) {
                    AdSdk.getInstance().getTracker().trackImpression(config, networkInfo);
                    loaded.onSuccess(null);
                }

                public void onFailure(String message) {
                    loaded.onFailure(message);
                }
            }, context);
        } else {
            callback.onFailure(bannerView == null ? "No banner view to show in" : "Ad format not supported: " + config.adFormat);
        }
    }

    /**
     * Wraps a load callback: the first result cancels the timeout; with no result within the
     * network timeout, onTimeout runs and the load fails. Later results are dropped.
     */
    private <T> DownloadCallback<T, String> timed(final DownloadCallback<T, String> callback, final Runnable onTimeout) {
        final boolean[] done = {false};
        final Runnable timeout = new Runnable() {
            public void run() {
                if (!done[0]) {
                    done[0] = true;
                    onTimeout.run();
                    callback.onFailure("Time Out In Fetching Ad");
                }
            }
        };
        handler.postDelayed(timeout, SdkSettings.getInstance(context).getNetworkTimeout());
        return new DownloadCallback<T, String>() {
            public void onSuccess(T value) {
                if (!done[0]) {
                    done[0] = true;
                    handler.removeCallbacks(timeout);
                    callback.onSuccess(value);
                }
            }

            public void onFailure(String message) {
                if (!done[0]) {
                    done[0] = true;
                    handler.removeCallbacks(timeout);
                    callback.onFailure(message);
                }
            }
        };
    }
}
