package com.pokkt;

import android.app.Activity;
import android.content.Context;

import com.pokkt.sdk.banners.PokktBannerView;
import com.pokkt.sdk.models.PokktAdViewConfig;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import app.AdSdk;
import app.ConsentInfo;
import app.logging.Logger;

/**
 * The SDK's entry points for the host app.
 */
public final class PokktAds {

    /**
     * The SDK's version.
     */
    public static final String VERSION = "8.0.0";

    /**
     * Hears the caching, display and end of the ads of a screen.
     */
    public interface PokktAdDelegate {
        void adCachingResult(String screen, boolean success, double vc, String message);

        void adDisplayedResult(String screen, boolean success, String message);

        void adClosed(String screen, boolean gratified);

        void adClicked(String screen);

        void adGratified(String screen, double vc);
    }

    /**
     * Hears the native ad of a screen.
     */
    public interface NativeAdsDelegate {
        void adReady(String screen, PokktNativeAd nativeAd);

        void adFailed(String screen, String message);

        void adClosed(String screen, boolean gratified);
    }

    public static final class Debugging {
        /**
         * Switches the SDK's logging on or off.
         */
        public static void shouldDebug(Context context, boolean debug) {
            Logger.setup(context, debug);
        }
    }

    /**
     * Sets the SDK up for the app and fetches its ad-network list.
     */
    public static void setPokktConfig(String appId, String securityKey, Activity activity) {
        if (activity == null || appId == null || securityKey == null) {
            Logger.error("setPokktConfig needs an app id, a key and an activity");
            return;
        }
        AdSdk.getInstance().init(activity, appId, securityKey);
    }

    public static void setThirdPartyUserId(String userId) {
        AdSdk.getInstance().thirdPartyUserId = userId != null ? userId : "";
    }

    public static void setAdPlayerViewConfig(PokktAdViewConfig config) {
        AdSdk.getInstance().settings = config != null ? config : new PokktAdViewConfig();
    }

    /**
     * Caches an ad for the screen; the delegate hears adCachingResult.
     */
    public static void cacheAd(String screen, PokktAdDelegate delegate) {
        AdSdk.getInstance().cacheAd(screen, delegate);
    }

    /**
     * Shows the screen's cached ad; a banner goes into bannerView.
     */
    public static void showAd(String screen, PokktAdDelegate delegate, PokktBannerView bannerView) {
        AdSdk.getInstance().showAd(screen, delegate, bannerView);
    }

    public static void requestNativeAd(String screen, NativeAdsDelegate delegate) {
        AdSdk.getInstance().requestNativeAd(screen, delegate);
    }

    public static ConsentInfo getDataAccessConsent() {
        return AdSdk.getInstance().getConsentInfo();
    }

    public static void setDataAccessConsent(ConsentInfo consent) {
        if (consent != null) {
            AdSdk.getInstance().consentInfo = consent;
        }
    }
}
