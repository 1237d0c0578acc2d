package ads.adapter.admob;

import app.AdSdk;
import ads.adapter.core.callback.Callback;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.logging.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.pokkt.sdk.AdConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Same single-config rule as the interstitial adapter: the first accepted call stores a clone in
 * config. An unequal AdConfig is rejected until timeout, load failure, close or notifyUnavailable
 * clears it.
 */
public class RewardedVideoAdapter extends AdMobAdapterBase {

    private static final String REWARDED_TAG = "a.a.a.d";
    private boolean loadFinished;
    private DownloadCallback<Double, String> loadCallback;
    private Map<String, RewardedVideoAd> rewardedAds = new HashMap<>();
    private AdConfig config = null;

    public RewardedVideoAdapter(CampaignConfig networkInfo, String testDeviceId) {
        this.networkInfo = networkInfo;
        testDeviceIds = testDeviceId;
    }

    public void onTimeout() {
        loadFinished = true;
        config = null;
        Logger.error(REWARDED_TAG + " Time Out In Fetching Ad");
    }

    /**
     * Clears the claimed config before reporting, so a different AdConfig can be used next.
     */
    public final void notifyUnavailable(Callback<String> callback) {
        config = null;
        callback.onFailure("Ad Not Available !");
    }

    public void showVideo(AdConfig config, Callback<String> callback) {
        Logger.debug(REWARDED_TAG + " show Video ad called !");
        String adUnitId = "";
        try {
            adUnitId = getAdUnitId(config);
            if (TextUtils.isEmpty(adUnitId)) {
                rewardedAds.remove(adUnitId);
                notifyUnavailable(callback);
            } else {
                // A caller with a different config fails without clearing the claim held by the
                // current one.
                if (this.config != null && !config.equals(this.config)) {
                    callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                } else {
                    if (this.config == null) {
                        this.config = config.clone();
                    }
                    RewardedVideoAd ad = rewardedAds.get(adUnitId);
                    if (ad != null && ad.isLoaded()) {
                        ad.show();
                    } else {
                        Logger.debug(REWARDED_TAG + " No Ad is currently available !");
                        rewardedAds.remove(adUnitId);
                        notifyUnavailable(callback);
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception counts as unavailable and releases the claimed config.
            rewardedAds.remove(adUnitId);
            notifyUnavailable(callback);
        }
    }

    public void cacheVideo(final AdConfig config, DownloadCallback<Double, String> callback, Context activityContext) {
        Logger.debug(REWARDED_TAG + " cache Ad called !");
        final RewardedVideoListener listener = new RewardedVideoListener(config);
        try {
            final String adUnitId = getAdUnitId(config);
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onFailure("Ad Caching Failed");
            } else {
                if (this.config != null && !config.equals(this.config)) {
                    callback.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                } else {
                    if (this.config == null) {
                        this.config = config.clone();
                    }
                    RewardedVideoAd ad = rewardedAds.get(getAdUnitId(config));
                    // A ready ad is reported as success without a new load, and loadCallback is
                    // left unchanged.
                    if (ad != null && ad.isLoaded()) {
                        callback.onSuccess(0.0);
                    } else {
                        // Overwritten by each new load. Listener events from older loads report to
                        // the latest caller.
                        loadCallback = callback;
                        final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(activityContext);
                        listener.setAdKey(adUnitId);
                        listener.setAd(rewardedAd);
                        AdRequest.Builder builder = new AdRequest.Builder();
                        addTestDevices(builder);
                        addGdprExtras(builder);
                        rewardedAd.loadAd(adUnitId, builder.build());
                        // Reopens the shared flag for this load. A timeout or the first load event
                        // closes it again.
                        loadFinished = false;
                        rewardedAd.setRewardedVideoAdListener(listener);
                    }
                }
            }
        } catch (Throwable t) {
            this.config = null;
            loadFinished = true;
            Logger.errorWithException(REWARDED_TAG + " Cache Ad Failed", t);
            callback.onFailure("Ad Caching Failed");
        }
    }

    /**
     * The mismatch check applies only when an ad unit id resolves, and this method never claims
     * the adapter.
     */
    public boolean isVideoAvailable(AdConfig config) {
        try {
            if (!TextUtils.isEmpty(getAdUnitId(config)) && this.config != null && !config.equals(this.config)) {
                Logger.debug(REWARDED_TAG + " Fetch Ad Failed. Wrong AdConfig.");
                return false;
            }
            RewardedVideoAd ad = rewardedAds.get(getAdUnitId(config));
            if (ad != null && ad.isLoaded()) {
                Logger.debug(REWARDED_TAG + " ad is available and ready !!");
                return true;
            }
        } catch (Throwable t) {
            Logger.errorWithException(REWARDED_TAG + " Failed to find availability", t);
        }
        return false;
    }

    /**
     * A new listener is created for every cacheVideo call, so rewardCompleted starts false for
     * each load.
     */
    public class RewardedVideoListener implements RewardedVideoAdListener {
        public final AdConfig adConfig;
        public String adKey = "";
        public RewardedVideoAd ad = null;
        public boolean rewardCompleted = false;

        public RewardedVideoListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        public void setAd(RewardedVideoAd ad) {
            this.ad = ad;
        }

        public void setAdKey(String adKey) {
            this.adKey = adKey;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Logger.debug(REWARDED_TAG + " onAdLoadSucceeded !");
            // Stored even when the load finished late, so it can still be shown; only the callback
            // is skipped.
            rewardedAds.put(adKey, ad);
            if (!loadFinished) {
                loadFinished = true;
                loadCallback.onSuccess(0.0);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Logger.debug(REWARDED_TAG + " onAdOpened !");
            AdSdk.getInstance().getTracker().trackImpression(adConfig, networkInfo);
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.debug(REWARDED_TAG + " onAdClosed !");
            rewardedAds.remove(adKey);
            config = null;
            // Closing also marks the load finished, so load events arriving after close are not
            // reported.
            loadFinished = true;
            // Passes whether playback reached completion, as recorded by onRewardedVideoCompleted.
            AdSdk.getInstance().notifyAdClosed(adConfig, networkInfo, rewardCompleted);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            // The reward amount is forwarded only for configs flagged as rewarded.
            if (adConfig.isRewarded) {
                AdSdk.getInstance().getTracker().trackGratification(adConfig, networkInfo, rewardItem.getAmount());
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // Reports only the first outcome of a pending load and releases the claimed config.
            if (!loadFinished) {
                config = null;
                loadFinished = true;
                loadCallback.onFailure("Ad Load Failed ! " + errorCode);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            rewardCompleted = true;
        }
    }
}
