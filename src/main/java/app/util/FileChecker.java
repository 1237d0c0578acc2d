package app.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.model.ad.Ad;
import app.sdk.core.model.AdAction;

/**
 * Value checks and small helpers shared by the ad presenters.
 */
public class FileChecker {

    /** True for a non-blank value that is not the text "null" (as JSON optString gives it). */
    public static boolean isValid(String value) {
        return StringUtils.isNotEmpty(value) && !"null".equalsIgnoreCase(value.trim());
    }

    /** True for a non-null, non-empty value. */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /** True when the path names an existing file. */
    public static boolean isValidFile(String path) {
        return isValid(path) && new File(path).isFile();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Records a click on an ad action in the tracker log; the caller opens its click url. */
    public static void openAction(Context context, AdAction action) {
        if (action != null) {
            Logger.trackerLog("Action clicked: " + action.getClickAction());
            Logger.debug("action clicked: " + action.getUrl());
        }
    }

    /**
     * True when the ad's media is not a file this SDK cached (a mediated network ad), so there
     * is nothing to delete on close.
     */
    public static boolean isHandled(Ad ad, CampaignConfig networkInfo) {
        return ad == null || ad.isNetworkAd();
    }

    /** Runs the job on a background thread. */
    public static void runAsync(Runnable job) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(job);
    }

    /**
     * Reports a playback failure: logs it and drops the cached media file, which may be broken, so
     * the next caching downloads it again.
     */
    public static void reportError(Context context, Ad ad, String reason, CampaignConfig networkInfo) {
        String bundle = networkInfo != null ? networkInfo.getBundle() : "";
        Logger.error("playback failed for offer " + ad.getOfferId() + ": " + reason);
        Logger.trackerLog("Playback error for offer " + ad.getOfferId() + ": " + reason);
        if (!isHandled(ad, networkInfo)) {
            FileUtil.deleteFile(ad.buildCachePath(context, bundle));
        }
    }
}
