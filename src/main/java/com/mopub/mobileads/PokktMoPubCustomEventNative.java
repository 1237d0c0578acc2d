/*
 * Adapts Pokkt native ads to MoPub's custom native event, with loadNativeAd checking the server
 * extras, configuring the Pokkt SDK and requesting an ad for the first configured screen name.
 * Pokkt then calls back adReady, adFailed or adClosed on this same instance, and those report
 * through the listener that loadNativeAd stored. State shared by all instances lives in the static
 * adMap on PokktMoPubVideoNativeAd. While that map is non-empty, loadNativeAd refuses to request
 * and adReady refuses to deliver, and onInvalidate and destroyAd destroy every mapped ad and empty
 * it. loadNativeAd must succeed before the callbacks arrive, because they use the stored listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.pokkt.PokktAds;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Keep
public class PokktMoPubCustomEventNative extends CustomEventNative implements PokktAds.NativeAdsDelegate {
    public static final String TAG = "PokktMoPubWrapperNative";
    /**
     * Stays null until loadNativeAd passes every check, and adReady and adFailed call it without a
     * null check.
     */
    public CustomEventNative.CustomEventNativeListener customEventNativeListener = null;
    /**
     * Replaced by the split of SCREEN, so "A, B" gives "A" and " B" with the space kept, and the
     * list from Arrays.asList is fixed-size.
     */
    public List<String> screenNames = new ArrayList<>();
    public boolean isDebug = true;
    /**
     * Set by onInvalidate and never cleared in this class, so any later adReady on this instance
     * is ignored.
     */
    public boolean isInvalidated = false;
    public int screenIndex;

    public PokktMoPubCustomEventNative() {
        this.screenIndex = 0;
    }

    /**
     * Wraps the Pokkt ad and hands it to MoPub only when no mapped ad exists and this instance is
     * not invalidated; otherwise the ad is dropped with no listener call. Any Throwable, including
     * one thrown by the listener, is reported as EMPTY_AD_RESPONSE.
     */
    public void adReady(String screen, PokktNativeAd nativeAd) {
        try {
            Log.d(TAG, "ad loaded check show " + PokktMoPubVideoNativeAd.adMap.size());
            if (PokktMoPubVideoNativeAd.adMap.size() == 0 && !this.isInvalidated) {
                Log.d(TAG, "ad loaded");
                PokktMoPubVideoNativeAd pokktMoPubVideoNativeAd = new PokktMoPubVideoNativeAd();
                pokktMoPubVideoNativeAd.setPokktNativeAd(nativeAd);
                this.customEventNativeListener.onNativeAdLoaded(pokktMoPubVideoNativeAd);
            }
        } catch (Throwable th) {
            this.customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
        }
    }

    /**
     * screenIndex indexes screenNames. With SCREEN "A,B,C", failures move screenIndex from 0 to 1
     * to 2. The third failure reports EMPTY_AD_RESPONSE.
     */
    public void adFailed(String screen, String message) {
        Log.d(TAG, message);
        // Fall back to the next configured screen, if any
        if (this.screenIndex + 1 < this.screenNames.size()) {
            this.screenIndex++;
            PokktAds.requestNativeAd(this.screenNames.get(this.screenIndex), this);
            return;
        }
        // Reached when the last screen name fails, which is immediately when SCREEN held a single
        // name.
        this.customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
    }

    /**
     * Clears the whole shared map, even when screen has no entry. Only the matching ad is
     * destroyed.
     */
    public void adClosed(String screen, boolean isGratified) {
        Log.d(TAG, "ad closed " + PokktMoPubVideoNativeAd.adMap.size());
        if (PokktMoPubVideoNativeAd.adMap.size() > 0) {
            PokktMoPubVideoNativeAd p = PokktMoPubVideoNativeAd.adMap.get(screen);
            PokktMoPubVideoNativeAd.adMap.clear();
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Every validation failure returns before the listener is stored. The listener is assigned and
     * screenIndex reset before requestNativeAd, because adReady and adFailed use both.
     */
    public void loadNativeAd(@NonNull Context context, @NonNull CustomEventNative.CustomEventNativeListener customEventListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        Log.d(TAG, "loadNativeAd");
        try {
            if (MoPubWrapper.isPokktSDKAvailable()) {
                if (!MoPubWrapper.isPokktSDKVersionCompatible()) {
                    Log.e(TAG, "Pokkt MoPub Adapter version mismatch. Adapter may not work properly.");
                }
                // The cast to Activity for setPokktConfig below depends on this check.
                if (!(context instanceof Activity)) {
                    Log.e(TAG, " Invalid Activity context, Abort request");
                    customEventListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                String appId = "";
                String appKey = "";
                // If the extras are not valid, both values stay empty and the next check fails the
                // request.
                if (MoPubWrapper.extrasAreValid(serverExtras)) {
                    appId = serverExtras.get("POKKT_APP_ID");
                    appKey = serverExtras.get("POKKT_SEC_KEY");
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                    Log.e(TAG, " Invalid Pokkt app details. Abort request");
                    customEventListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                appId = appId.trim();
                appKey = appKey.trim();
                String thirdPartyUserID = "";
                if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
                    thirdPartyUserID = serverExtras.get("POKKT_THIRD_PARTY_USERID");
                }
                if (TextUtils.isEmpty(thirdPartyUserID)) {
                    // The fixed value is used when the extra is absent or empty.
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
                // Only "true" in any case, after trimming, enables debug, so "TRUE " gives true
                // and "1" gives false.
                this.isDebug = debug.trim().equalsIgnoreCase("true");
                // If SCREEN is absent or empty, screenNames keeps its current value: empty on a
                // fresh instance, which fails the check below, but the previous list on a reused
                // instance.
                if (serverExtras.containsKey("SCREEN")) {
                    String screenNamesString = serverExtras.get("SCREEN");
                    if (!TextUtils.isEmpty(screenNamesString)) {
                        this.screenNames = Arrays.asList(screenNamesString.split(","));
                    }
                }
                if (this.screenNames.isEmpty()) {
                    Log.e(TAG, " Invalid Pokkt app details.invalid Screen");
                    customEventListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                if (this.isDebug) {
                    Log.i(TAG, "loadNativeAd ");
                }
                this.customEventNativeListener = customEventListener;
                this.screenIndex = 0;
                PokktAds.setPokktConfig(appId, appKey, (Activity) context);
                PokktAds.setThirdPartyUserId(thirdPartyUserID);
                PokktAds.Debugging.shouldDebug(context, this.isDebug);
                MoPubWrapper.initGDPR(serverExtras);
                MoPubWrapper.setGDPR();
                // This check comes after the SDK is configured, so the configuration still applies
                // when the request is refused here.
                if (PokktMoPubVideoNativeAd.adMap.size() > 0) {
                    if (this.isDebug) {
                        Log.i(TAG, "ad already showing ");
                    }
                    customEventListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                    return;
                }
                // Fallback to later names happens in adFailed, using the screenIndex reset above.
                PokktAds.requestNativeAd(this.screenNames.get(this.screenIndex), this);
            } else {
                customEventListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
        } catch (Throwable th) {
            Log.e(TAG, "Failed to load Ad", th);
            customEventListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Because adMap is static, this also destroys and removes ads that other instances put in the
     * map.
     */
    public void onInvalidate() {
        super.onInvalidate();
        this.isInvalidated = true;
        Log.d(TAG, "destroy " + PokktMoPubVideoNativeAd.adMap.size());
        if (PokktMoPubVideoNativeAd.adMap.size() > 0) {
            for (PokktMoPubVideoNativeAd v : PokktMoPubVideoNativeAd.adMap.values()) {
                if (v != null) {
                    v.destroy();
                }
            }
            PokktMoPubVideoNativeAd.adMap.clear();
        }
    }

    /**
     * Static variant of the same cleanup, usable without an instance; it leaves every
     * isInvalidated flag unchanged.
     */
    public static void destroyAd() {
        Log.d(TAG, "destroy force" + PokktMoPubVideoNativeAd.adMap.size());
        if (PokktMoPubVideoNativeAd.adMap.size() > 0) {
            for (PokktMoPubVideoNativeAd v : PokktMoPubVideoNativeAd.adMap.values()) {
                if (v != null) {
                    v.destroy();
                }
            }
            PokktMoPubVideoNativeAd.adMap.clear();
        }
    }
}
