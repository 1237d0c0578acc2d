package ads.adapter.admob;

import app.AdSdk;
import ads.adapter.core.callback.Callback;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pokkt.sdk.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves one AdConfig at a time. The first cache or show call stores a clone in config, and calls
 * with an unequal config are rejected until config is cleared. Timeout, load failure, close and
 * notifyUnavailable clear it.
 */
public class InterstitialAdapter extends AdMobAdapterBase {

    private static final String INTERSTITIAL_TAG = "a.a.a.b";
    private DownloadCallback<Double, String> loadCallback;
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private AdConfig config = null;
    private boolean loadFinished;
    public InterstitialAdapter(CampaignConfig networkInfo, String testDeviceId) {
        this.networkInfo = networkInfo;
        testDeviceIds = testDeviceId;
    }

    public void onTimeout() {
        loadFinished = true;
        config = null;
        Logger.error(INTERSTITIAL_TAG + " Time Out In Fetching Ad");
    }

    public boolean isAdAvailable(AdConfig config) {
        try {
            // The config mismatch is checked only when an ad unit id resolves. This check never
            // claims the adapter for a config.
            if (!TextUtils.isEmpty(getAdUnitId(config)) && this.config != null && !config.equals(this.config)) {
                Logger.debug(INTERSTITIAL_TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }
            InterstitialAd ad = interstitialAds.get(getAdUnitId(config));
            if (ad != null && ad.isLoaded()) {
                Logger.debug(INTERSTITIAL_TAG + " ad is available and ready !");
                return true;
            }

        } catch (Throwable t) {
            Logger.errorWithException(INTERSTITIAL_TAG + " Failed to find availability", t);
        }
        return false;
    }

    public void showInterstitial(AdConfig config, Callback<String> callback) {
        Logger.debug(INTERSTITIAL_TAG + " show Interstitial called !");
        String adUnitId = "";
        try {
            adUnitId = getAdUnitId(config);
            if (TextUtils.isEmpty(adUnitId)) {
                interstitialAds.remove(adUnitId);
                notifyUnavailable("Ad Not Available !", callback);
            } else if (this.config != null && !config.equals(this.config)) {
                callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            } else {
                if (this.config == null) {
                    // Claims the adapter for this config. A clone is stored so that later changes
                    // to the caller's object do not alter the comparison.
                    this.config = config.clone();
                }
                InterstitialAd ad = interstitialAds.get(adUnitId);
                if (ad != null && ad.isLoaded()) {
                    ad.show();
                } else {
                    Logger.debug(INTERSTITIAL_TAG + " No Ad is currently available !");
                    interstitialAds.remove(adUnitId);
                    notifyUnavailable("Ad Not Available !", callback);
                }
            }

        } catch (Throwable t) {
            // Any exception is reported as unavailable, which also releases the claimed config.
            interstitialAds.remove(adUnitId);
            notifyUnavailable("Ad Not Available !", callback);
        }
    }

    public void cacheInterstitial(final AdConfig config, final DownloadCallback<Double, String> callback, Context context) {
        Logger.debug(INTERSTITIAL_TAG + " cache Ad called !");
        final InterstitialListener listener = new InterstitialListener(config);
        try {
            final String adUnitId = getAdUnitId(config);
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onFailure("Ad Caching Failed");
            } else if (this.config != null && !config.equals(this.config)) {
                callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
            } else {
                if (this.config == null) {
                    this.config = config.clone();
                }
                // An ad that is already loaded is reported as success with no new request.
                InterstitialAd ad = interstitialAds.get(getAdUnitId(config));
                if (ad != null && ad.isLoaded()) {
                    callback.onSuccess(0.0);
                } else {

                    loadCallback = callback;
                    final InterstitialAd interstitial = new InterstitialAd(context);
                    interstitial.setAdUnitId(adUnitId);
                    listener.setAdKey(adUnitId);
                    listener.setAd(interstitial);
                    // The request is built and loaded on the UI thread
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            AdRequest.Builder builder = new AdRequest.Builder();
                            addTestDevices(builder);
                            addGdprExtras(builder);
                            interstitial.loadAd(builder.build());
                            interstitial.setAdListener(listener);
                        }
                    });
                    // This runs on the calling thread, usually before the posted request has
                    // started.
                    loadFinished = false;
                }
            }
        } catch (Throwable t) {
            this.config = null;
            loadFinished = true;
            Logger.errorWithException(INTERSTITIAL_TAG + " Cache Ad failed", t);
            callback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * Releases the claimed config so that a different AdConfig can be cached next.
     */
    public final void notifyUnavailable(String message, Callback<String> callback) {
        config = null;
        callback.onFailure(message);
    }

    public class InterstitialListener extends AdListener {
        public AdConfig adConfig;
        public String adKey = "";
        public InterstitialAd ad = null;

        public InterstitialListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        public void setAd(InterstitialAd ad) {
            this.ad = ad;
        }

        public void setAdKey(String adKey) {
            this.adKey = adKey;
        }

        @Override
        public void onAdOpened() {
            Logger.debug(INTERSTITIAL_TAG + " onAdOpened !");
            AdSdk.getInstance().getTracker().trackImpression(adConfig, networkInfo);
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClosed() {
            Logger.debug(INTERSTITIAL_TAG + " onAdClosed !");
            // A shown ad is dropped, so the next show needs a new cache call. Clearing config lets
            // any config be used afterwards.
            interstitialAds.remove(adKey);
            AdSdk.getInstance().notifyAdClosed(adConfig, networkInfo, true);
            config = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first outcome of a pending load is reported. After a timeout, failures are
            // silent.
            if (!loadFinished) {
                loadFinished = true;
                loadCallback.onFailure("Ad Load Failed ! " + errorCode);
                config = null;
            }
        }

        @Override
        public void onAdLoaded() {
            Logger.debug(INTERSTITIAL_TAG + " onAdLoadSucceeded !");
            // Stored even after a timeout, so a late load can still be shown; only the callback is
            // skipped.
            interstitialAds.put(adKey, ad);
            if (!loadFinished) {
                loadFinished = true;
                loadCallback.onSuccess(0.0);
            }
        }
    }
}
