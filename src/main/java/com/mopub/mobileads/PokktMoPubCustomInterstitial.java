package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.pokkt.PokktAds;

import java.util.Map;

/**
 * Bridges Pokkt cached ads into MoPub interstitials. This object is the Pokkt delegate for both
 * caching and showing.
 */
@Keep
public class PokktMoPubCustomInterstitial extends CustomEventInterstitial implements PokktAds.PokktAdDelegate {
    public final String TAG = "PokktMoPubWrapperInter";
    public CustomEventInterstitialListener customEventInterstitialListener = null;
    public String screenName = "Default";
    public boolean isDebug = true;

    public void onInvalidate() {
    }

    /**
     * Only a successful show is forwarded. A failed show is logged and nothing else.
     */
    public void adDisplayedResult(String opportunityId, boolean isShown, String errorMessage) {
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
     * Caching outcome is the load outcome: success reports loaded, failure reports
     * NETWORK_NO_FILL.
     */
    public void adCachingResult(String opportunityId, boolean status, double eCPM, String errorMessage) {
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

    public void adClicked(String opportunityId) {
        if (this.isDebug) {
            Log.i(this.TAG, "Ad clicked");
        }
        this.customEventInterstitialListener.onInterstitialClicked();
    }

    /**
     * Gratification is only logged and never forwarded.
     */
    public void adGratified(String opportunityId, double engagement) {
        if (this.isDebug) {
            Log.i(this.TAG, "Ad gratified");
        }
    }

    /**
     * Dismissal is reported whether the ad was completed or skipped.
     */
    public void adClosed(String opportunityId, boolean isGratified) {
        if (this.isDebug) {
            Log.i(this.TAG, isGratified ? "Ad completed" : "Ad skipped");
            Log.i(this.TAG, "Ad closed");
        }
        this.customEventInterstitialListener.onInterstitialDismissed();
    }

    /**
     * A null context fails with NETWORK_INVALID_STATE before the try block. That path calls the
     * listener without a null check, while later paths check it.
     */
    public void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> map, Map<String, String> map1) {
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
                String pkey = "";
                String skey = "";
                if (MoPubWrapper.extrasAreValid(map1)) {
                    // The keys are read only when extrasAreValid passes. Otherwise they stay empty
                    // and the request aborts below.
                    pkey = map1.get("POKKT_APP_ID");
                    skey = map1.get("POKKT_SEC_KEY");
                }
                if (TextUtils.isEmpty(pkey) || TextUtils.isEmpty(skey)) {
                    Log.e(this.TAG, " Invalid Pokkt app details. Abort request");
                    if (listener != null) {
                        listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }
                String pkey2 = pkey.trim();
                String skey2 = skey.trim();
                String thirdPartyUserID = "";
                if (map1.containsKey("POKKT_THIRD_PARTY_USERID")) {
                    thirdPartyUserID = map1.get("POKKT_THIRD_PARTY_USERID");
                }
                if (TextUtils.isEmpty(thirdPartyUserID)) {
                    thirdPartyUserID = "12345";
                }
                String thirdPartyUserID2 = thirdPartyUserID.trim();
                String debug = "";
                if (map1.containsKey("POKKT_DEBUG")) {
                    debug = map1.get("POKKT_DEBUG");
                }
                if (TextUtils.isEmpty(debug)) {
                    debug = "true";
                }
                this.isDebug = debug.trim().equalsIgnoreCase("true");
                if (map1.containsKey("SCREEN")) {
                    // Unlike the native adapter, the whole SCREEN value is one screen name, with
                    // no comma splitting or trimming. A null or empty value falls back to
                    // "Default".
                    this.screenName = map1.get("SCREEN");
                }
                if (TextUtils.isEmpty(this.screenName)) {
                    this.screenName = "Default";
                }
                if (this.isDebug) {
                    Log.i(this.TAG, "loadInterstitial ");
                }
                // Stored only after validation passes, because the delegate callbacks call it.
                this.customEventInterstitialListener = listener;
                PokktAds.setPokktConfig(pkey2, skey2, (Activity) context);
                PokktAds.setThirdPartyUserId(thirdPartyUserID2);
                PokktAds.Debugging.shouldDebug(context, this.isDebug);
                MoPubWrapper.initGDPR(map1);
                MoPubWrapper.setGDPR();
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

    public void showInterstitial() {
        try {
            if (this.isDebug) {
                Log.i(this.TAG, "showInterstitial ");
            }
            MoPubWrapper.setGDPR();
            // Uses the screenName chosen at load. Before any load this is "Default".
            PokktAds.showAd(this.screenName, this, null);
        } catch (Throwable th) {
            // The listener is null if no load reached assignment, so the failure is only logged.
            Log.e(this.TAG, "Failed to load Ad", th);
            if (this.customEventInterstitialListener != null) {
                this.customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }
}
