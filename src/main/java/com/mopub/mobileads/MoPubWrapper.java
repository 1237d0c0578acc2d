package com.mopub.mobileads;

import android.text.TextUtils;

import app.ConsentInfo;

import com.pokkt.PokktAds;

import java.util.Map;

/**
 * Checks shared by the MoPub custom events: SDK presence and version, the server extras, and the
 * GDPR consent passed in those extras.
 */
public class MoPubWrapper {
    /** Version of these adapters; the major part must match the SDK's. */
    public static final String ADAPTER_VERSION = "8.0.0";
    public static final String SDK_CLASS = "com.pokkt.PokktAds";
    /** Extras keys of the consent values ("true"/"false"). */
    public static final String GDPR_APPLICABLE = "POKKT_GDPR_APPLICABLE";
    public static final String GDPR_CONSENT_AVAILABLE = "POKKT_GDPR_CONSENT_AVAILABLE";

    /** Read by initGDPR, applied by setGDPR; null until initGDPR runs. */
    private static ConsentInfo consentInfo;

    public static boolean isPokktSDKAvailable() {
        try {
            Class.forName(SDK_CLASS);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isPokktSDKVersionCompatible() {
        return majorOf(ADAPTER_VERSION).equals(majorOf(PokktAds.VERSION));
    }

    private static String majorOf(String version) {
        int dot = version.indexOf('.');
        return dot < 0 ? version : version.substring(0, dot);
    }

    /** True when the app id and security key are present and non-empty; the screen is optional. */
    public static boolean extrasAreValid(Map<String, String> extras) {
        return extras != null
                && !TextUtils.isEmpty(extras.get("POKKT_APP_ID"))
                && !TextUtils.isEmpty(extras.get("POKKT_SEC_KEY"));
    }

    /** Reads the consent values from the extras; an absent value counts as false. */
    public static void initGDPR(Map<String, String> extras) {
        ConsentInfo info = new ConsentInfo();
        info.setGDPRApplicable("true".equalsIgnoreCase(extras.get(GDPR_APPLICABLE)));
        info.setGDPRConsentAvailable("true".equalsIgnoreCase(extras.get(GDPR_CONSENT_AVAILABLE)));
        consentInfo = info;
    }

    /** Hands the consent read by initGDPR to the SDK. */
    public static void setGDPR() {
        if (consentInfo != null) {
            PokktAds.setDataAccessConsent(consentInfo);
        }
    }
}
