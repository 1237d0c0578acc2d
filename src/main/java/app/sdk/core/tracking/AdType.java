package app.sdk.core.tracking;

/** The kind of creative a presenter shows. */
public enum AdType {
    AD_TYPE_VIDEO,
    AD_TYPE_INTERSTITIAL,
    AD_TYPE_VPAID,
    AD_TYPE_END_CARD,
    AD_TYPE_NATIVE
}
