package app.util;

import java.util.List;

import app.model.ad.Ad;
import app.sdk.tracker.CpiFilter;
import app.tracking.TrackingEvent;

/**
 * String checks.
 */
public class StringUtils {

    /** True for a string with at least one non-blank character. */
    public static boolean isNotEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** True when the ad carries at least one tracker for the event. */
    public static boolean hasTracker(TrackingEvent event, Ad ad) {
        if (ad == null || ad.getTrackers() == null) {
            return false;
        }
        List<CpiFilter> trackers = ad.getTrackers().get(event.getLabel());
        return trackers != null && !trackers.isEmpty();
    }
}
