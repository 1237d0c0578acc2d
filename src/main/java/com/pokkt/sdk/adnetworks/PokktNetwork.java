/*
 * Caches ads per AdConfig and shows them in PokktAdActivity. When an ad is already cached for the
 * config, cacheAd reports its virtual currency at once. Otherwise GetAdTask fetches the ad, a
 * background thread downloads its video, and the main thread stores the ad in the shared map and
 * reports success. isAdAvailable, getAd and showAd all read that map, so an ad can be shown only
 * after cacheAd has stored it, and removeAd drops it again. showAd passes the ad, the config and
 * the network info as the extras that PokktAdActivity reads.
 */
package com.pokkt.sdk.adnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.PokktAdActivity;
import com.pokkt.sdk.banners.PokktBannerView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.AdSdk;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.model.ad.Ad;
import app.net.task.GetAdTask;
import app.util.FileUtil;
import app.util.StringUtils;

/**
 * The SDK's own network: ads come from the network's ad url and play in PokktAdActivity.
 */
public class PokktNetwork extends AdNetwork {

    /**
     * The cached ad of each config.
     */
    public final Map<AdConfig, Ad> ads = new ConcurrentHashMap<>();

    public PokktNetwork(Context context, CampaignConfig networkInfo) {
        super(context, networkInfo);
    }

    /**
     * Requests the ad, downloads its video off the main thread and keeps it. An ad already cached
     * for the config is reported again without a request.
     */
    @Override
    public void cacheAd(final AdConfig config, final DownloadCallback<Double, String> callback) {
        // The map uses AdConfig's value equality as its key, so a new config with the same fields
        // finds the ad cached for an equal config.
        Ad cached = ads.get(config);
        if (cached != null) {
            callback.onSuccess(cached.getVirtualCurrency());
            return;
        }
        new GetAdTask(context, this, config, new GetAdTask.AdCallback() {
            @Override
            public void onSuccess(final Ad ad) {
                // The media download runs on its own thread, and its result is posted back to the
                // main looper, so the map update and the callback both happen there.
                new Thread(() -> {
                    boolean ready = cacheMedia(ad);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (ready) {
                            // The ad enters the map only once its media is ready, so after a
                            // failed download isAdAvailable stays false and no request is skipped
                            // next time.
                            ads.put(config, ad);
                            callback.onSuccess(ad.getVirtualCurrency());
                        } else {
                            callback.onFailure("failed to download media for " + config.toStringForLog());
                        }
                    });
                }).start();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }).executeInParallel();
    }

    /**
     * HTML and VPAID ads have no video to download.
     */
    public boolean cacheMedia(Ad ad) {
        // A blank or missing video url also counts as ready, since there is nothing to download.
        if (ad.isHtml() || ad.isVpaid() || !StringUtils.isNotEmpty(ad.getVideoUrl())) {
            return true;
        }
        try {
            return FileUtil.cacheFile(context, ad.getVideoUrl().trim(), networkInfo.getBundle(), FileUtil.getCacheDirectory());
        } catch (Exception e) {
            Logger.errorWithException("media download failed", e);
            return false;
        }
    }

    public Ad getAd(AdConfig config) {
        return ads.get(config);
    }

    public void removeAd(AdConfig config) {
        ads.remove(config);
    }

    @Override
    public boolean isAdAvailable(AdConfig config) {
        return ads.containsKey(config);
    }

    /**
     * Starts PokktAdActivity with the cached ad, from the host's activity when there is one.
     */
    @Override
    public void showAd(AdConfig config, PokktBannerView bannerView, DownloadCallback<Void, String> callback) {
        Ad ad = ads.get(config);
        if (ad == null) {
            callback.onFailure("no ad cached for " + config.toStringForLog());
            return;
        }
        Activity activity = AdSdk.getInstance().activity;
        // Without a host activity, the network's own context starts the ad activity.
        Context starter = activity != null ? activity : context;
        Intent intent = new Intent(starter, PokktAdActivity.class);
        intent.putExtra("AD_CAMPAIGN", ad);
        intent.putExtra("AD_CONFIG", config);
        intent.putExtra("AD_NETWORK_INFO", networkInfo);
        if (!(starter instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
            // Success here means only that the activity was started; PokktAdActivity reports the
            // ad's start and close to AdSdk later.
            callback.onSuccess(null);
        } catch (Exception e) {
            callback.onFailure("error showing ad: " + config.toStringForLog() + ", message: " + e.getMessage());
        }
    }
}
