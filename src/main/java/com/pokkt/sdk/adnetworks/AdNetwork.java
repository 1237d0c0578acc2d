package com.pokkt.sdk.adnetworks;

import android.content.Context;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.banners.PokktBannerView;

import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;

/**
 * One ad network of the ad-network list, with its config from the server.
 */
public abstract class AdNetwork {

    public final Context context;
    public final CampaignConfig networkInfo;

    public AdNetwork(Context context, CampaignConfig networkInfo) {
        this.context = context;
        this.networkInfo = networkInfo;
    }

    public CampaignConfig getAdNetworkInfo() {
        return networkInfo;
    }

    public boolean isInitialised() {
        return true;
    }

    public boolean supportsAdConfig(AdConfig c) {
        return networkInfo.isEligibleFor(c);
    }

    /**
     * Caches an ad for the config; success carries the ad's virtual currency.
     */
    public abstract void cacheAd(AdConfig config, DownloadCallback<Double, String> callback);

    public abstract boolean isAdAvailable(AdConfig config);

    /**
     * Shows the ad cached for the config; onFailure(message) if it can't.
     */
    public abstract void showAd(AdConfig config, PokktBannerView bannerView, DownloadCallback<Void, String> callback);
}
