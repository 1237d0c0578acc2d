/*
 * Holds the parsed fields of one ad, mostly public and defaulting to empty strings, zero or false,
 * plus three collections that AdFactory fills and flags that playback sets later. Because the
 * class is Serializable, every non-transient field it refers to, including config, nielsenParams
 * and the list elements, must itself be serializable for an instance to be written out. The kind
 * string alone decides isVpaid and isHtml.
 */
package app.model.ad;

import android.content.Context;

import com.pokkt.sdk.AdConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ad.verification.OmidVerification;
import app.nielsen.NielsenParams;
import app.sdk.core.model.AdAction;
import app.sdk.tracker.CpiFilter;
import app.util.FileUtil;

/**
 * One ad as the ad server returned it (built by {@link AdFactory}) plus its playback state.
 * Passed to PokktAdActivity as the "AD_CAMPAIGN" extra.
 */
public class Ad implements Serializable {
    /**
     * isVpaid and isHtml compare kind to these values with equals, so case matters: a kind of
     * "VPAID" counts as neither and both checks return false.
     */
    public static final String KIND_VIDEO = "video";
    public static final String KIND_HTML = "html";
    public static final String KIND_VPAID = "vpaid";

    /** What the end of the video offers: nothing, or playing the video again. */
    public enum ReplayMode {
        REPLAY_MODE_NONE,
        REPLAY_MODE_VIDEO
    }

    public AdConfig config;
    public String adId = "";
    public String offerId = "";
    /**
     * AdFactory overwrites this with the server's kind, and any unknown value is kept as it is.
     */
    public String kind = KIND_VIDEO;
    public String bundle = "";
    public String rule = "";
    public String videoUrl = "";
    public String html = "";
    public String baseUrl = "";
    public double virtualCurrency;
    /** Seconds before the skip button shows; -1 disables skipping, 0 takes the default. */
    public int skipTime;
    /** Seconds of watching that earn the reward on an early close (with rewardText). */
    public int rewardSeconds;
    public String rewardText = "";
    public String recordingMode = "";
    public ReplayMode replayMode = ReplayMode.REPLAY_MODE_NONE;
    public String overlayUrl = "";
    public String overlayText = "";
    public int overlayDuration;
    public String errorReason = "";
    public boolean networkAd;
    public boolean saveResponse;
    /**
     * Unlike the other strings this starts as null and stays null until saveResponse(String) is
     * called.
     */
    public String response;
    public String playbackStatusLog = "";
    /**
     * Null unless the ad JSON carried a nielsen object, so callers must check before use.
     */
    public NielsenParams nielsenParams;
    /** Tracker urls keyed by TrackingEvent label. */
    public final HashMap<String, List<CpiFilter>> trackers = new HashMap<>();
    public final ArrayList<AdAction> actions = new ArrayList<>();
    public final ArrayList<OmidVerification> verificationResources = new ArrayList<>();

    public String iconUrl = "";
    public String assetUrl = "";
    public String clickUrl = "";
    public String primaryUrl = "";
    public String secondaryUrl = "";

    /**
     * All three start false and are set only as playback goes on; AdFactory does not read them
     * from the JSON.
     */
    public boolean closed;
    public boolean skipped;
    public boolean gratified;

    public AdConfig getConfig() {
        return config;
    }

    public String getAdId() {
        return adId;
    }

    public String getOfferId() {
        return offerId;
    }

    public boolean isVpaid() {
        return KIND_VPAID.equals(kind);
    }

    public boolean isHtml() {
        return KIND_HTML.equals(kind);
    }

    public boolean isNetworkAd() {
        return networkAd;
    }

    public String getBundle() {
        return bundle;
    }

    public String getRule() {
        return rule;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * The context is not read, so this returns the same inline html as the field.
     */
    public String getHtml(Context context) {
        return html;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The VPAID page: the inline html, or a page that loads the VPAID script at the media url. */
    public String getContentPath(Context context) {
        // A null or empty html falls back to a generated page. For example, with videoUrl "v.js"
        // the result is a bare page whose only element is a script tag with src "v.js".
        if (html != null && !html.isEmpty()) {
            return html;
        }
        return "<html><head></head><body style=\"margin:0\"><script src=\"" + videoUrl + "\"></script></body></html>";
    }

    /** Where FileUtil.cacheFile keeps the media for this bundle. */
    public String buildCachePath(Context context, String bundle) {
        // The bundle argument is used, not the bundle field, and a null videoUrl is treated as ""
        // when the file name is built.
        return FileUtil.getCacheDirectory() + "/" + FileUtil.getCacheName(videoUrl == null ? "" : videoUrl, bundle);
    }

    public double getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getSkipTime() {
        return skipTime;
    }

    /**
     * Lets playback change the skip delay after the ad was built, using the same meaning of -1 and
     * 0 as the field.
     */
    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public int getRewardSeconds() {
        return rewardSeconds;
    }

    public String getRewardText() {
        return rewardText;
    }

    public boolean isGratified() {
        return gratified;
    }

    /**
     * Records that the reward was granted, so later checks through isGratified see it.
     */
    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    public String getRecordingMode() {
        return recordingMode;
    }

    public ReplayMode getReplayMode() {
        return replayMode;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public String getOverlayText() {
        return overlayText;
    }

    public int getOverlayDuration() {
        return overlayDuration;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public NielsenParams getNielsenParams() {
        return nielsenParams;
    }

    public Map<String, List<CpiFilter>> getTrackers() {
        return trackers;
    }

    public List<AdAction> getActions() {
        return actions;
    }

    public List<OmidVerification> getVerificationResources() {
        return verificationResources;
    }

    /**
     * Replaces any earlier log rather than appending to it.
     */
    public void setPlaybackStatusLog(String playbackStatusLog) {
        this.playbackStatusLog = playbackStatusLog;
    }

    /**
     * Reflects only the saveResponse flag from the ad JSON; saveResponse(String) below stores the
     * text whether or not this flag is set.
     */
    public boolean shouldSaveResponse() {
        return saveResponse;
    }

    public void saveResponse(String response) {
        this.response = response;
    }
}
