package app.ad.listener;

/**
 * Life-cycle events of an ad shown by a {@link app.ad.interstitial.MraidViewController}.
 */
public interface AdListener {

    /** The ad's content has loaded and is on screen. */
    void onAdLoaded();

    /** The ad went away (closed by the page, failed to load, or feedback sent). */
    void onAdDismissed();

    /** The ad was shown (or expanded). */
    void onAdShown();

    /** The user clicked through the ad. */
    void onAdClicked();
}
