package ads.adapter.admob;

import ads.adapter.core.banner.BannerContainer;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.model.ad.Ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.banners.PokktBannerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one banner view per AdConfig and keeps each successfully loaded view in cachedBanners,
 * keyed by that config. AdConfig's equals and hashCode therefore decide reuse and removal.
 * loadFinished and loadCallback are shared by all loads, so only the most recent request reports.
 */
public class BannerAdapter extends AdMobAdapterBase {
    private static final String BANNER_TAG = "a.a.a.a";
    // Set once the current load has been reported or has timed out
    private boolean loadFinished;
    /**
     * Each cacheBanner call with a usable ad unit overwrites this, so a listener from an earlier
     * load reports to the latest caller.
     */
    private DownloadCallback<Ad, String> loadCallback;
    private Map<AdConfig, AdView> cachedBanners = new HashMap<>();

    public BannerAdapter(CampaignConfig networkInfo, String testDeviceId) {
        this.networkInfo = networkInfo;
        testDeviceIds = testDeviceId;
    }

    public void onTimeout() {
        loadFinished = true;
        Logger.error(BANNER_TAG + " Time Out In Fetching Ad");
    }

    public void cacheBanner(final AdConfig adConfig, final BannerContainer container, final DownloadCallback<Ad, String> callback, Context context) {
        Logger.debug(BANNER_TAG + " cache Ad called !");
        final BannerListener listener = new BannerListener(adConfig);
        try {
            final String adUnitId = getAdUnitId(adConfig);
            if (!TextUtils.isEmpty(adUnitId)) {
                loadCallback = callback;
                AdView cachedBanner = cachedBanners.get(adConfig);
                // A view already cached for this config is reported as success at once, with no
                // new request.
                if (cachedBanner == null) {
                    final AdView adView = new AdView(context);
                    adView.setAdUnitId(adUnitId);
                    adView.setAdSize(getAdSize(adConfig));
                    listener.setAdView(adView);
                    listener.setContainer(container);
                    AdRequest.Builder builder = new AdRequest.Builder();
                    addTestDevices(builder);
                    addGdprExtras(builder);
                    adView.loadAd(builder.build());
                    // Reopens the shared flag for this load. A timeout or an earlier report sets
                    // it back to true, after which the listener ignores load events.
                    loadFinished = false;
                    adView.setAdListener(listener);
                } else {
                    callback.onSuccess(null);
                }
            } else {
                // An empty ad unit id fails here without replacing loadCallback.
                callback.onFailure("Invalid Ad Unit");
            }
        } catch (Throwable t) {
            loadFinished = true;
            Logger.errorWithException(BANNER_TAG + " Load Banner failed", t);
            callback.onFailure(" Ad Caching Failed");
        }
    }

    public void destroyBanner(AdConfig config) {
        final String adUnitId = getAdUnitId(config);
        if (!TextUtils.isEmpty(adUnitId)) {
            AdView adView = cachedBanners.get(config);
            if (adView != null) {
                adView.destroy();

                cachedBanners.remove(config);
            }
        }
    }

    // Picks the largest standard size that fits the requested dimensions
    public final AdSize getAdSize(AdConfig config) {
        // The checks stop at the first size that fits, so their order decides the result. For
        // example, 320 wide by 250 high gets LARGE_BANNER (320x100), not MEDIUM_RECTANGLE
        // (300x250). Anything smaller than all six sizes, such as 300x40, falls through to
        // SMART_BANNER.
        int height = config.sHeight;
        int width = config.sWidth;
        if (height >= AdSize.LEADERBOARD.getHeight() && width >= AdSize.LEADERBOARD.getWidth()) {
            return AdSize.LEADERBOARD;
        } else if (height >= AdSize.LARGE_BANNER.getHeight() && width >= AdSize.LARGE_BANNER.getWidth()) {
            return AdSize.LARGE_BANNER;
        } else if (height >= AdSize.FULL_BANNER.getHeight() && width >= AdSize.FULL_BANNER.getWidth()) {
            return AdSize.FULL_BANNER;
        } else if (height >= AdSize.BANNER.getHeight() && width >= AdSize.BANNER.getWidth()) {
            return AdSize.BANNER;
        } else if (height >= AdSize.MEDIUM_RECTANGLE.getHeight() && width >= AdSize.MEDIUM_RECTANGLE.getWidth()) {
            return AdSize.MEDIUM_RECTANGLE;
        } else if (height >= AdSize.WIDE_SKYSCRAPER.getHeight() && width >= AdSize.WIDE_SKYSCRAPER.getWidth()) {
            return AdSize.WIDE_SKYSCRAPER;
        }
        return AdSize.SMART_BANNER;
    }

    public class BannerListener extends AdListener {
        public final AdConfig adConfig;
        public BannerContainer container;
        public AdView adView = null;

        public BannerListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        public void setContainer(BannerContainer container) {
            this.container = container;
        }

        public void setAdView(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdClosed() {
            Logger.debug(BANNER_TAG + " onAdClosed !");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first outcome of a pending load is reported. A failed view is destroyed and
            // never enters the cache.
            if (!loadFinished) {
                Logger.debug(BANNER_TAG + " banner load failed " + errorCode);
                loadFinished = true;
                loadCallback.onFailure("Ad Load Failed " + errorCode);
                if (adView != null) {
                    adView.destroy();
                }
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (adView != null) {
                Logger.debug(BANNER_TAG + " banner leave app ");
                adView.destroy();
                // the ended view leaves the cache, so the next cacheBanner loads a new one
                cachedBanners.remove(adConfig, adView);
            }
        }

        @Override
        public void onAdLoaded() {
            Logger.debug(BANNER_TAG + " onAdLoadSucceeded !");
            if (!loadFinished) {
                // Caching happens only while the load is still pending, so a view that loads after
                // a timeout is neither cached nor shown.
                if (!cachedBanners.containsKey(adConfig)) {
                    cachedBanners.put(adConfig, adView);
                }
                loadFinished = true;
                List<PokktBannerView> bannerList = container.getBanners();
                // Only the first banner view from the container hosts the ad; any existing first
                // child is removed before the new view is added.
                if (bannerList.size() > 0) {

                    PokktBannerView pokktBannerView = bannerList.get(0);
                    if (pokktBannerView.getChildAt(0) != null) {
                        pokktBannerView.removeView(pokktBannerView.getChildAt(0));
                    }
                    pokktBannerView.addView(adView);
                    loadCallback.onSuccess(null);
                } else {
                    // With no banner view to host it, the loaded view is destroyed and uncached,
                    // and loadCallback is not called.
                    destroyBanner(adConfig);
                }
            }
        }

        @Override
        public void onAdOpened() {
            Logger.debug(BANNER_TAG + " onAdOpened !");
        }
    }
}
