package app.sdk.core.util;

import android.content.Context;

import app.model.ad.Ad;

/**
 * Tells the host how far the ad being shown has played, through the listener it set.
 */
public final class ProgressReporter {

    public interface Listener {
        void onProgress(String adId, int positionMs);
    }

    /** Set by the host app; null when nobody listens. */
    public static Listener listener;

    public static void report(Context context, int positionMs, Ad ad) {
        Listener current = listener;
        if (current != null && ad != null) {
            current.onProgress(ad.getAdId(), positionMs);
        }
    }
}
