package com.pokkt.sdk.adnetworks;

/**
 * The kind of ad a screen asks for.
 */
public enum AdFormat {
    VIDEO,
    INTERSTITIAL,
    BANNER,
    BRANDING,
    NATIVE
}
