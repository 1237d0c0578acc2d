package app.ad.interstitial;

/**
 * What a presenter reports to its host (PokktAdActivity, or PokktNativeAd inline).
 */
public interface AdViewListener {

    /** The ad is done; the two flags are the presenter's close details (e.g. skipped, muted). */
    void onAdClosed(boolean first, boolean second);

    /** The creative finished loading and is on screen. */
    void onContentLoaded();

    /** The video started playing. */
    void onAdStarted();

    /** The video could not be played. */
    void onPlaybackFailed();
}
