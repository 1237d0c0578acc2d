/*
 * Adapts Pokkt rewarded video ads to MoPub's rewarded video custom event. checkAndInitializeSdk
 * reads the Pokkt settings from serverExtras, configures the static PokktAds calls and creates
 * pokktListener. loadWithSdkInitialized then caches an ad for screenName, and showVideo shows it.
 * Both pass that same listener, so checkAndInitializeSdk has to have run first. The inner listener
 * turns Pokkt's caching, display, click, close and gratification callbacks into
 * MoPubRewardedVideoManager events and keeps the isVideoAvailable flag that hasVideoAvailable
 * returns.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.pokkt.PokktAds;
import com.pokkt.sdk.models.PokktAdViewConfig;

import java.util.Map;

/**
 * Each MoPub callback below passes this class together with adNetworkId, so MoPub matches
 * events by that pair.
 */
@Keep
public class PokktMoPubCustomRewardedVideo extends CustomEventRewardedVideo implements LifecycleListener {

    /**
     * Log tag shared by the outer class and its inner listener.
     */
    public static final String TAG = "PokktMoPubWrapperVideo";

    /**
     * Pokkt screen to cache and show. It is replaced from the "SCREEN" extra on each load and
     * falls back to "Default" when that value is empty.
     */
    public String screenName = "Default";
    /**
     * Reported to MoPub as the network id. The user id sent to Pokkt is a separate local value
     * read from serverExtras.
     */
    public String adNetworkId = "12345";
    /**
     * Reward name passed to MoPubReward.success. It is set from POKKT_REWARD_NAME and stays ""
     * when that key is absent.
     */
    public String rewardCurrency = "";
    /**
     * Created in checkAndInitializeSdk; cacheAd and showAd both receive this one instance, so
     * every callback for the ad reaches the same delegate.
     */
    public PokktAdListener pokktListener;
    /**
     * Set true only when caching succeeds; cleared on caching failure, display failure, close and
     * gratification.
     */
    public boolean isVideoAvailable;
    /**
     * Gates most log lines here and is also passed to Pokkt's debugging switch. It is overwritten
     * from POKKT_DEBUG during initialization.
     */
    public boolean isDebug = true;
    /**
     * Passed to PokktAdViewConfig.setDefaultSkipTime. It is parsed from POKKT_SKIP_TIME, and an
     * unparsable value leaves the current value in place.
     */
    public int skipTime = 10;

    /**
     * Reads the Pokkt settings from serverExtras and configures the SDK. Returns false after
     * reporting a load failure if the SDK is absent, the app id or key is missing, or any step
     * throws.
     */
    public boolean checkAndInitializeSdk(@NonNull Activity activity,
                                         @NonNull Map<String, Object> localExtras,
                                         @NonNull Map<String, String> serverExtras) throws Exception {
        // Locks on the class, so initialization from different instances runs one at a time around
        // the static PokktAds setters.
        synchronized (PokktMoPubCustomRewardedVideo.class) {
            try {
                if (!MoPubWrapper.isPokktSDKAvailable()) {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return false;
                }
                // A version mismatch only logs; initialization continues.
                if (!MoPubWrapper.isPokktSDKVersionCompatible())
                    Log.e(TAG, "Pokkt MoPub Adapter version mismatch. Adapter may not work properly.");
                String appId = "";
                String appKey = "";
                // If the extras fail this check, both values stay "" and the empty check below
                // aborts with a configuration error.
                if (MoPubWrapper.extrasAreValid(serverExtras)) {
                    appId = serverExtras.get("POKKT_APP_ID");
                    appKey = serverExtras.get("POKKT_SEC_KEY");

                }
                // isEmpty also covers the null that get returns for a missing key.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    Log.e(TAG, " Invalid Pokkt app details. " +
                            "Abort request");
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return false;
                }
                appId = appId.trim();
                appKey = appKey.trim();
                String userId = "";
                if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
                    userId = serverExtras.get("POKKT_THIRD_PARTY_USERID");
                }
                // A missing or empty user id becomes "12345" before it is trimmed and sent to
                // Pokkt.
                if (TextUtils.isEmpty(userId)) userId = "12345";
                userId = userId.trim();
                String debug = "";
                if (serverExtras.containsKey("POKKT_DEBUG")) {
                    debug = serverExtras.get("POKKT_DEBUG");
                }
                if (TextUtils.isEmpty(debug)) debug = "true";
                // Only "true" in any letter case, after trimming, enables debugging: "TRUE " gives
                // true, while "yes" or "1" gives false. A missing or empty value counts as "true".
                isDebug = debug.trim().equalsIgnoreCase("true");
                if (serverExtras.containsKey("POKKT_REWARD_NAME")) {
                    rewardCurrency = serverExtras.get("POKKT_REWARD_NAME");
                }
                // Trim only when non-empty, so a missing reward name stays "" and trim is never
                // called on null.
                if (!TextUtils.isEmpty(rewardCurrency))
                    rewardCurrency = rewardCurrency.trim();
                if (isDebug) Log.i(TAG, "checkAndInitializeSdk ");


                String skipTimeString = "";
                if (serverExtras.containsKey("POKKT_SKIP_TIME")) {
                    skipTimeString = serverExtras.get("POKKT_SKIP_TIME");
                }
                // Example: " 15 " trims to "15" and parses to 15. "abc" throws inside the inner
                // try, is logged, and skipTime keeps its previous value (10 on a fresh instance).
                if (TextUtils.isEmpty(skipTimeString)) skipTimeString = "10";
                skipTimeString = skipTimeString.trim();

                try {
                    skipTime = Integer.parseInt(skipTimeString);
                } catch (Throwable e) {
                    Log.e(TAG, " invalid skip time " + skipTimeString);
                }
                // The app credentials go to Pokkt before the user id, debugging and player config
                // are set.
                PokktAds.setPokktConfig(appId, appKey, activity);
                PokktAds.setThirdPartyUserId(userId);
                PokktAds.Debugging.shouldDebug(activity, isDebug);
                PokktAdViewConfig pokktAdViewConfig = new PokktAdViewConfig();
                pokktAdViewConfig.setDefaultSkipTime(skipTime);
                PokktAds.setAdPlayerViewConfig(pokktAdViewConfig);

                // A new listener on every initialization replaces the previous one for later load
                // and show calls.
                pokktListener = new PokktAdListener();
                MoPubWrapper.initGDPR(serverExtras);
            } catch (Throwable e) {
                Log.e(TAG, "Failed to load ad", e);
                // Any throwable from the steps above is reported as a configuration load failure,
                // and the method returns false.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return false;
            }
            return true;
        }

    }

    @Override
    public void loadWithSdkInitialized(@NonNull Activity activity,
                                       @NonNull Map<String, Object> localExtras,
                                       @NonNull Map<String, String> serverExtras) throws Exception {
        // The load result arrives later through adCachingResult. Only exceptions thrown
        // synchronously here are reported as UNSPECIFIED load failures.
        try {
            if (isDebug) Log.i(TAG, "loadWithSdkInitialized ");
            if (serverExtras.containsKey("SCREEN")) {
                screenName = serverExtras.get("SCREEN");
            }
            // A present but empty SCREEN value resets to "Default". When the key is absent, the
            // value from an earlier load is kept.
            if (TextUtils.isEmpty(screenName)) screenName = "Default";
            MoPubWrapper.setGDPR();
            PokktAds.cacheAd(screenName, pokktListener);

        } catch (Throwable e) {
            Log.e(TAG, "Failed to load Ad", e);
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                    MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void showVideo() {
        try {
            if (isDebug) Log.i(TAG, "showVideo");
            MoPubWrapper.setGDPR();
            // Shows the ad for the same screenName that the last load cached. The third argument
            // is passed as null.
            PokktAds.showAd(screenName, pokktListener, null);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to load Ad", e);
            // A failure while showing is a playback error of the loaded ad, with UNSPECIFIED.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                    MoPubErrorCode.UNSPECIFIED);
        }

    }

    @Override
    public boolean hasVideoAvailable() {
        if (isDebug) Log.i(TAG, "Checking video availability ");
        // Reflects only the listener callbacks; nothing here asks Pokkt directly.
        return isVideoAvailable;
    }
    @NonNull
    @Override
    public String getAdNetworkId() {
        if (isDebug) Log.d(TAG, "get AdNetwork Id");
        return adNetworkId;
    }


    @Override
    public void onInvalidate() {
        // Only logs; the availability flag and listener are left as they are.
        if (isDebug) Log.d(TAG, "Rewarded video destroyed");
    }


    @Nullable
    @Override
    public LifecycleListener getLifecycleListener() {
        // Returns this instance, whose lifecycle callbacks below all do nothing.
        return this;
    }

    @Override
    public void onCreate(@NonNull final Activity activity) {

    }

    @Override
    public void onStart(@NonNull final Activity activity) {

    }

    @Override
    public void onResume(@NonNull final Activity activity) {

    }

    @Override
    public void onPause(@NonNull final Activity activity) {

    }

    @Override
    public void onStop(@NonNull final Activity activity) {

    }

    @Override
    public void onDestroy(@NonNull final Activity activity) {

    }

    @Override
    public void onRestart(@NonNull final Activity activity) {

    }
    @Override
    public void onBackPressed(@NonNull final Activity activity) {
        //NO OP
    }

    /**
     * A non-static inner class, so each callback reads and writes the outer instance's fields and
     * reports with its adNetworkId.
     */
    public class PokktAdListener implements PokktAds.PokktAdDelegate {

        @Override
        public void adCachingResult(String screen, boolean adCached,
                                    double creditsFromAd, String errorMessage) {
            // Without braces, the else binds to the inner "if (adCached)", so either message is
            // logged only when isDebug is set.
            if (isDebug)
                if (adCached) Log.i(TAG, "Ad caching completed");
                else Log.i(TAG, "Ad caching failed " + errorMessage);
            if (adCached) {
                isVideoAvailable = true;
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(PokktMoPubCustomRewardedVideo.class, adNetworkId);
            } else {
                isVideoAvailable = false;
                // Any caching failure is reported to MoPub as NO_FILL, whatever errorMessage says.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, adNetworkId,
                        MoPubErrorCode.NO_FILL);
            }
        }

        @Override
        public void adDisplayedResult(String screen, boolean adDisplayed,
                                      String adDisplayedErrorMessage) {
            if (isDebug)
                if (adDisplayed) Log.i(TAG, "Ad displayed");
                else Log.i(TAG, "Ad failed to show " + adDisplayedErrorMessage);
            if (adDisplayed)
                MoPubRewardedVideoManager.onRewardedVideoStarted(PokktMoPubCustomRewardedVideo.class, adNetworkId);
            else
                isVideoAvailable = false;
        }

        @Override
        public void adClosed(String screen, boolean completed) {
            if (isDebug) {
                // Completion is only logged; the close event is sent whether the ad completed or
                // was skipped.
                Log.i(TAG, (completed) ? "Ad completed" : "Ad skipped");
                Log.i(TAG, "Ad closed");
            }
            isVideoAvailable = false;
            MoPubRewardedVideoManager.onRewardedVideoClosed(PokktMoPubCustomRewardedVideo.class, adNetworkId);
        }


        @Override
        public void adClicked(String screen) {
            if (isDebug)
                Log.i(TAG, "Ad clicked");
            MoPubRewardedVideoManager.onRewardedVideoClicked(PokktMoPubCustomRewardedVideo.class, adNetworkId);
        }

        @Override
        public void adGratified(String screen, double creditsToContinueWith) {
            if (isDebug)
                Log.i(TAG, "Ad gratified");
            isVideoAvailable = false;
            // Zero or negative credits send no completion. Positive credits are cast to int, so
            // 2.9 becomes a reward of 2.
            if (creditsToContinueWith > 0) {
                final MoPubReward reward = MoPubReward.success(rewardCurrency, (int) creditsToContinueWith);
                MoPubRewardedVideoManager.onRewardedVideoCompleted(PokktMoPubCustomRewardedVideo.class, adNetworkId, reward);
            }

        }

    }


    //creditsFromAd is not used in MoPub in the above callbacks


}
