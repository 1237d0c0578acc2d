package app;

import android.app.Activity;
import android.content.Context;

import com.pokkt.PokktAds;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdFormat;
import com.pokkt.sdk.adnetworks.AdNetwork;
import com.pokkt.sdk.adnetworks.PokktNetwork;
import com.pokkt.sdk.banners.PokktBannerView;
import com.pokkt.sdk.models.PokktAdViewConfig;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.category.FetchCategoryTask;
import app.data.SdkSettings;
import app.logging.Logger;
import app.model.ad.Ad;
import app.net.task.GetAdNetworksTask;
import app.net.task.GetCategoryTask;
import app.net.task.NotifyAppInstallTask;
import app.net.task.SendCategoryTask;
import app.net.task.SendIgaAnalyticsTask;
import app.session.UuidGenerator;

/**
 * The SDK's state: context, app details, consent, the ad-player config, the ad networks, the
 * screens and the delegate of each screen. PokktAds calls into it.
 */
public class AdSdk {

    public static AdSdk instance;

    public Context context;
    /**
     * The host's activity, which starts the ad activity.
     */
    public Activity activity;
    public String appId = "";
    public String securityKey = "";
    public String thirdPartyUserId = "";
    public ConsentInfo consentInfo = new ConsentInfo();
    public PokktAdViewConfig settings = new PokktAdViewConfig();
    public final AdEventTracker tracker = new AdEventTracker();
    public volatile List<AdNetwork> adNetworks = new ArrayList<>();
    /**
     * screen -> {"format", "rewarded", "network", "width", "height"} from the ad-network
     * response. A screen not listed is a non-rewarded VIDEO screen for the first network that
     * supports it.
     */
    public volatile JSONObject screens = new JSONObject();
    public final Map<String, PokktAds.PokktAdDelegate> delegates = new ConcurrentHashMap<>();
    public final Map<String, PokktAds.NativeAdsDelegate> nativeDelegates = new ConcurrentHashMap<>();
    /**
     * The network that cached the ad of each config.
     */
    public final Map<AdConfig, AdNetwork> cachedBy = new ConcurrentHashMap<>();
    public final Map<String, DownloadCallback<String, String>> igaListeners = new ConcurrentHashMap<>();
    public final Map<String, Long> igaStarted = new ConcurrentHashMap<>();
    /**
     * Requests waiting for the ad-network list.
     */
    public final List<DownloadCallback<Void, String>> pending = new ArrayList<>();
    public boolean fetching;

    public static synchronized AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    /**
     * The application context.
     */
    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public ConsentInfo getConsentInfo() {
        return consentInfo;
    }

    public AdEventTracker getTracker() {
        return tracker;
    }

    public PokktAdViewConfig getSettings() {
        return settings;
    }

    public List<AdNetwork> getAdNetworks() {
        return adNetworks;
    }

    /**
     * Keeps the app details and fetches the ad-network list (a fetch in flight is shared).
     */
    public void init(Activity activity, String appId, String securityKey) {
        synchronized (this) {
            this.activity = activity;
            this.context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
            this.appId = appId;
            this.securityKey = securityKey;
            fetching = true;
        }
        fetchAdNetworks();
    }

    /**
     * The networks get the activity as their context, to load and show ads on. Called without
     * holding this object's lock, as the result may come back on this thread.
     */
    public void fetchAdNetworks() {
        GetAdNetworksTask.fetchAdNetworks(activity != null ? activity : context, appId, "video", networksCallback);
    }

    /**
     * One callback object, so a caller joining the fetch in flight is not notified twice.
     */
    public final GetAdNetworksTask.AdNetworksCallback networksCallback = new GetAdNetworksTask.AdNetworksCallback() {
        @Override
        public void onSuccess(List<AdNetwork> networks) {
            onAdNetworks(networks, null);
        }

        @Override
        public void onFailure(String message) {
            onAdNetworks(null, message);
        }
    };

    /**
     * Stores the networks and runs the start-up tasks, then releases the waiting requests.
     */
    public void onAdNetworks(List<AdNetwork> networks, String error) {
        List<DownloadCallback<Void, String>> waiting;
        synchronized (this) {
            fetching = false;
            if (networks != null) {
                adNetworks = networks;
            }
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        if (networks != null) {
            Logger.info("ad networks ready: " + networks.size());
            runStartupTasks();
        } else {
            Logger.error(error);
        }
        for (DownloadCallback<Void, String> request : waiting) {
            if (networks != null) {
                request.onSuccess(null);
            } else {
                request.onFailure(error);
            }
        }
    }

    public void runStartupTasks() {
        final Context c = context;
        if (!SdkSettings.getInstance(c).isAppInstallNotified()) {
            new NotifyAppInstallTask(c).executeInParallel();
        }
        // the app list it saves sets the package count the campaign filter reads
        new FetchCategoryTask(c, null).executeInParallel();
        new GetCategoryTask(c, new GetCategoryTask.GetCategoryDelegate() {
            @Override
            public void onSuccess(String categories) {
                new SendCategoryTask(c, categories, null).executeInParallel();
            }

            @Override
            public void onFailure(String message) {
                Logger.info("no category counts to send: " + message);
            }
        }).executeInParallel();
    }

    /**
     * Runs the request once the ad-network list is there: now, after the fetch in flight, or after
     * a new fetch when none succeeded yet.
     */
    public void whenReady(DownloadCallback<Void, String> request) {
        boolean fetch = false;
        synchronized (this) {
            if (context != null && (fetching || adNetworks.isEmpty())) {
                pending.add(request);
                fetch = !fetching;
                fetching = true;
                request = null;
            }
        }
        if (fetch) {
            fetchAdNetworks();
        } else if (request != null && context == null) {
            request.onFailure("SDK not set up: call PokktAds.setPokktConfig first");
        } else if (request != null) {
            request.onSuccess(null);
        }
    }

    /**
     * The config of a screen, from the "screens" of the ad-network response.
     */
    public AdConfig configFor(String screen) {
        AdConfig config = new AdConfig(screen);
        JSONObject entry = screens.optJSONObject(screen);
        if (entry != null) {
            try {
                config.adFormat = AdFormat.valueOf(entry.optString("format", "VIDEO").toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                Logger.error("unknown ad format for screen " + screen);
            }
            config.isRewarded = entry.optBoolean("rewarded", false);
            config.sWidth = entry.optInt("width");
            config.sHeight = entry.optInt("height");
        }
        return config;
    }

    /**
     * The first initialised network that supports the config, restricted to the screen's network
     * label when it names one, and to the SDK's own networks when ownOnly.
     */
    public AdNetwork findNetwork(AdConfig config, boolean ownOnly) {
        JSONObject entry = screens.optJSONObject(config.screenId);
        String label = entry != null ? entry.optString("network") : "";
        for (AdNetwork network : adNetworks) {
            if ((!label.isEmpty() && !label.equalsIgnoreCase(network.getAdNetworkInfo().getLabel()))
                    || (ownOnly && !(network instanceof PokktNetwork))) {
                continue;
            }
            if (network.isInitialised() && network.supportsAdConfig(config)) {
                return network;
            }
        }
        return null;
    }

    public void cacheAd(final String screen, PokktAds.PokktAdDelegate delegate) {
        if (delegate != null) {
            delegates.put(screen, delegate);
        }
        final PokktAds.PokktAdDelegate d = delegates.get(screen);
        whenReady(new DownloadCallback<Void, String>() {
            @Override
            public void onSuccess(Void ignored) {
                final AdConfig config = configFor(screen);
                final AdNetwork network = findNetwork(config, false);
                if (network == null) {
                    onFailure("no ad network supports " + config.toStringForLog());
                    return;
                }
                network.cacheAd(config, new DownloadCallback<Double, String>() {
                    @Override
                    public void onSuccess(Double vc) {
                        Logger.info("ad cached for " + config.toStringForLog());
                        cachedBy.put(config, network);
                        if (d != null) {
                            d.adCachingResult(screen, true, vc != null ? vc : 0, "");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Logger.error(message);
                        if (d != null) {
                            d.adCachingResult(screen, false, 0, message);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Logger.error(message);
                if (d != null) {
                    d.adCachingResult(screen, false, 0, message);
                }
            }
        });
    }

    /**
     * Shows through the network that cached the screen's ad (or the first that supports it).
     */
    public void showAd(String screen, PokktAds.PokktAdDelegate delegate, PokktBannerView bannerView) {
        if (delegate != null) {
            delegates.put(screen, delegate);
        }
        final AdConfig config = configFor(screen);
        AdNetwork network = cachedBy.get(config);
        if (network == null) {
            network = findNetwork(config, false);
        }
        if (network == null) {
            onAdFailed(config, "no ad network supports " + config.toStringForLog(), null);
            return;
        }
        final CampaignConfig networkInfo = network.getAdNetworkInfo();
        if (!network.isAdAvailable(config)) {
            onAdFailed(config, "no ad available for " + config.toStringForLog(), networkInfo);
            return;
        }
        network.showAd(config, bannerView, new DownloadCallback<Void, String>() {
            @Override
            public void onSuccess(Void ignored) {
                Logger.debug("showing ad for " + config.toStringForLog());
            }

            @Override
            public void onFailure(String message) {
                onAdFailed(config, message, networkInfo);
            }
        });
    }

    /**
     * Caches an inline (not full-screen) ad through the own network and hands it over as a
     * PokktNativeAd.
     */
    public void requestNativeAd(final String screen, final PokktAds.NativeAdsDelegate delegate) {
        if (delegate == null) {
            return;
        }
        nativeDelegates.put(screen, delegate);
        whenReady(new DownloadCallback<Void, String>() {
            @Override
            public void onSuccess(Void ignored) {
                final AdConfig config = configFor(screen);
                config.isFullScreen = false;
                final PokktNetwork network = (PokktNetwork) findNetwork(config, true);
                if (network == null) {
                    onFailure("no ad network supports " + config.toStringForLog());
                    return;
                }
                network.cacheAd(config, new DownloadCallback<Double, String>() {
                    @Override
                    public void onSuccess(Double vc) {
                        Ad ad = network.getAd(config);
                        cachedBy.put(config, network);
                        delegate.adReady(screen, new PokktNativeAd(ad, config, network.getAdNetworkInfo()));
                    }

                    @Override
                    public void onFailure(String message) {
                        delegate.adFailed(screen, message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                delegate.adFailed(screen, message);
            }
        });
    }

    /**
     * The ad is done: it leaves the cache and the screen's delegate hears adClosed.
     */
    public void notifyAdClosed(AdConfig config, CampaignConfig networkInfo, boolean gratified) {
        removeCachedAd(config);
        tracker.gratified.remove(config);
        PokktAds.NativeAdsDelegate nativeDelegate = nativeDelegates.get(config.screenId);
        PokktAds.PokktAdDelegate delegate = delegates.get(config.screenId);
        if (!config.isFullScreen && nativeDelegate != null) {
            nativeDelegate.adClosed(config.screenId, gratified);
        } else if (delegate != null) {
            delegate.adClosed(config.screenId, gratified);
        }
    }

    /** The config's ad leaves the cache, so the next request fetches a new one. */
    public void removeCachedAd(AdConfig config) {
        AdNetwork network = cachedBy.remove(config);
        if (network instanceof PokktNetwork) {
            ((PokktNetwork) network).removeAd(config);
        }
    }

    /** The show failed: the ad leaves the cache, so the next cacheAd asks for a new one. */
    public void onAdFailed(AdConfig config, String message, CampaignConfig networkInfo) {
        Logger.error(message);
        removeCachedAd(config);
        tracker.gratified.remove(config);
        PokktAds.NativeAdsDelegate nativeDelegate = nativeDelegates.get(config.screenId);
        PokktAds.PokktAdDelegate delegate = delegates.get(config.screenId);
        if (!config.isFullScreen && nativeDelegate != null) {
            nativeDelegate.adFailed(config.screenId, message);
        } else if (delegate != null) {
            delegate.adDisplayedResult(config.screenId, false, message);
        }
    }

    /**
     * The listener that hears the IGA result of the request with this id.
     */
    public void setIgaListener(String requestId, DownloadCallback<String, String> listener) {
        igaListeners.put(requestId, listener);
        igaStarted.put(requestId, System.currentTimeMillis());
    }

    /**
     * Delivers the IGA assets and reports how long the fetch took.
     */
    public void notifySuccess(AdConfig config, String json) {
        DownloadCallback<String, String> listener = igaListeners.remove(config.screenId);
        Long started = igaStarted.remove(config.screenId);
        if (started != null && context != null) {
            new SendIgaAnalyticsTask(context, UuidGenerator.getSessionId().toString(),
                    System.currentTimeMillis() - started, null).executeInParallel();
        }
        if (listener != null) {
            listener.onSuccess(json);
        }
    }

    public void notifyFailed(AdConfig config, String message) {
        DownloadCallback<String, String> listener = igaListeners.remove(config.screenId);
        igaStarted.remove(config.screenId);
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
