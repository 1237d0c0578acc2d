/*
 * Adapts Pokkt cached interstitial ads to MoPub's custom interstitial. loadInterstitial checks the
 * server extras, configures the SDK and caches an ad for one screen name. showInterstitial later
 * shows the ad for that same name, and the Pokkt delegate callbacks are translated into MoPub
 * listener events. Both screenName and the listener are set by loadInterstitial, so it must run
 * before showInterstitial and before any callback.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.pokkt.PokktAds;

import java.util.Map;

@Keep
public class PokktMoPubCustomInterstitial extends CustomEventInterstitial implements PokktAds.PokktAdDelegate {
    public final String TAG = "PokktMoPubWrapperInter";
    /**
     * Null until loadInterstitial passes validation, and every callback except adGratified calls
     * it without a null check.
     */
    public CustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Used as the fallback when SCREEN is absent or empty.
     */
    public String screenName = "Default";
    public boolean isDebug = true;

    /**
     * Nothing is released or cancelled with Pokkt when MoPub invalidates this event.
     */
    public void onInvalidate() {
    }

    /**
     * Only a successful display reaches MoPub; a failed display is at most logged, and no listener
     * event follows.
     */
    public void adDisplayedResult(String screen, boolean isShown, String errorMessage) {
        if (this.isDebug) {
            if (isShown) {
                Log.i(this.TAG, "Ad displayed");
            } else {
                Log.i(this.TAG, "Ad failed to show " + errorMessage);
            }
        }
        if (isShown) {
            this.customEventInterstitialListener.onInterstitialShown();
        }
    }

    /**
     * Caching success maps to loaded and failure to NETWORK_NO_FILL; the vc amount is not used.
     */
    public void adCachingResult(String screen, boolean status, double vc, String errorMessage) {
        if (this.isDebug) {
            if (status) {
                Log.i(this.TAG, "Ad caching completed");
            } else {
                Log.i(this.TAG, "Ad caching failed " + errorMessage);
            }
        }
        if (status) {
            this.customEventInterstitialListener.onInterstitialLoaded();
        } else {
            this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    public void adClicked(String screen) {
        if (this.isDebug) {
            Log.i(this.TAG, "Ad clicked");
        }
        this.customEventInterstitialListener.onInterstitialClicked();
    }

    /**
     * Gratification is only logged, and no reward event is sent to MoPub.
     */
    public void adGratified(String screen, double vc) {
        if (this.isDebug) {
            Log.i(this.TAG, "Ad gratified");
        }
    }

    /**
     * MoPub is told the ad was dismissed whether it was completed or skipped.
     */
    public void adClosed(String screen, boolean isGratified) {
        if (this.isDebug) {
            Log.i(this.TAG, isGratified ? "Ad completed" : "Ad skipped");
            Log.i(this.TAG, "Ad closed");
        }
        this.customEventInterstitialListener.onInterstitialDismissed();
    }

    public void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A null context is rejected before the try block, with NETWORK_INVALID_STATE rather than
        // the configuration error used for other bad input.
        if (context == null) {
            listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }
        try {
            if (MoPubWrapper.isPokktSDKAvailable()) {
                if (!MoPubWrapper.isPokktSDKVersionCompatible()) {
                    Log.e(this.TAG, "Pokkt MoPub Adapter version mismatch. Adapter may not work properly.");
                }
                if (!(context instanceof Activity)) {
                    Log.e(this.TAG, " Invalid Activity context, Abort request");
                    listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                String appId = "";
                String appKey = "";
                if (MoPubWrapper.extrasAreValid(serverExtras)) {
                    appId = serverExtras.get("POKKT_APP_ID");
                    appKey = serverExtras.get("POKKT_SEC_KEY");
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    Log.e(this.TAG, " Invalid Pokkt app details. Abort request");
                    if (listener != null) {
                        listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }
                appId = appId.trim();
                appKey = appKey.trim();
                String thirdPartyUserID = "";
                if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
                    thirdPartyUserID = serverExtras.get("POKKT_THIRD_PARTY_USERID");
                }
                if (TextUtils.isEmpty(thirdPartyUserID)) {
                    thirdPartyUserID = "12345";
                }
                thirdPartyUserID = thirdPartyUserID.trim();
                String debug = "";
                if (serverExtras.containsKey("POKKT_DEBUG")) {
                    debug = serverExtras.get("POKKT_DEBUG");
                }
                if (TextUtils.isEmpty(debug)) {
                    debug = "true";
                }
                this.isDebug = debug.trim().equalsIgnoreCase("true");
                // SCREEN is taken whole and untrimmed, so "A,B" becomes one screen name "A,B",
                // unlike the native adapter, which splits it.
                if (serverExtras.containsKey("SCREEN")) {
                    this.screenName = serverExtras.get("SCREEN");
                }
                // Also covers a SCREEN key present with a null or empty value.
                if (TextUtils.isEmpty(this.screenName)) {
                    this.screenName = "Default";
                }
                if (this.isDebug) {
                    Log.i(this.TAG, "loadInterstitial ");
                }
                // Stored before cacheAd so that adCachingResult has a listener to call.
                this.customEventInterstitialListener = listener;
                PokktAds.setPokktConfig(appId, appKey, (Activity) context);
                PokktAds.setThirdPartyUserId(thirdPartyUserID);
                PokktAds.Debugging.shouldDebug(context, this.isDebug);
                MoPubWrapper.initGDPR(serverExtras);
                MoPubWrapper.setGDPR();
                // The outcome arrives asynchronously through adCachingResult, which reports loaded
                // or failed.
                PokktAds.cacheAd(this.screenName, this);
            } else if (listener != null) {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } catch (Throwable th) {
            Log.e(this.TAG, "Failed to load Ad", th);
            if (listener != null) {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    /**
     * Shows whatever was cached under the screenName from the last loadInterstitial, re-applying
     * the GDPR setting first.
     */
    public void showInterstitial() {
        try {
            if (this.isDebug) {
                Log.i(this.TAG, "showInterstitial ");
            }
            MoPubWrapper.setGDPR();
            PokktAds.showAd(this.screenName, this, null);
        } catch (Throwable th) {
            Log.e(this.TAG, "Failed to load Ad", th);
            if (this.customEventInterstitialListener != null) {
                this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }
}
