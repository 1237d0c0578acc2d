package app.ad.interstitial;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.List;
import java.util.Map;

import app.AdSdk;
import app.ApiRegistry;
import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.model.ad.Ad;
import app.net.task.FailedTrackerTask;
import app.sdk.core.tracking.AdType;
import app.sdk.tracker.CpiFilter;
import app.tracking.TrackingEvent;
import app.util.StringUtils;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.models.PokktAdViewConfig;

/**
 * Base of the ad presenters hosted by PokktAdActivity (video, HTML interstitial, VPAID). Holds
 * the ad and its configs, fires the ad's trackers and runs the one-second tick timer. The hooks
 * have empty defaults; each presenter overrides what it uses.
 */
public abstract class AdBase {

    /** Marker for the object a presenter exposes to its creative's JavaScript. */
    public interface JsBridge {
    }

    /** Something that follows the playback position and can hold playback while active. */
    public interface ProgressListener {

        boolean isActive();

        void onProgress(long positionMs);
    }

    public Context context;
    public Ad ad;
    public AdConfig config;
    public CampaignConfig networkInfo;
    public PokktAdViewConfig settings;
    /** The ad's trackers by TrackingEvent label; set from the ad before the first event. */
    public Map<String, List<CpiFilter>> trackers;
    public long remainingTime;
    public ProgressListener progressListener;
    /** Furthest played percentage reported so far. */
    public int progressPercent;

    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable timer;

    public AdBase(Context context, Ad ad, CampaignConfig networkInfo, AdConfig config) {
        this.context = context;
        this.ad = ad;
        this.networkInfo = networkInfo;
        this.config = config;
        this.settings = AdSdk.getInstance().getSettings();
    }

    public abstract View createView();

    public JsBridge createJsBridge() {
        return null;
    }

    public Ad getAd() {
        return ad;
    }

    public AdConfig getConfig() {
        return config;
    }

    public CampaignConfig getNetworkInfo() {
        return networkInfo;
    }

    /** The kind of video shown: native when inline, else video. */
    public AdType getAdType() {
        return config != null && !config.isFullScreen ? AdType.AD_TYPE_NATIVE : AdType.AD_TYPE_VIDEO;
    }

    /** Feedback (the trigger-info button) is offered when the server gave a feedback endpoint. */
    public boolean isFeedbackEnabled() {
        return ApiRegistry.getInstance().getEndpoint("submit_feedback") != null;
    }

    /** Fires the ad's trackers for the event (through onTrackingEvent). */
    public void trackEvent(TrackingEvent event) {
        if (trackers == null && ad != null) {
            trackers = ad.getTrackers();
        }
        onTrackingEvent(event);
    }

    public void onTrackingEvent(TrackingEvent event) {
        if (trackers != null) {
            trackActions(trackers.get(event.getLabel()));
        }
    }

    /** Sends every tracker url of the list. */
    public void trackActions(List<CpiFilter> filters) {
        if (filters == null) {
            return;
        }
        for (CpiFilter filter : filters) {
            if (filter != null && StringUtils.isNotEmpty(filter.getUrl())) {
                new FailedTrackerTask(context, filter.getUrl(), ad != null ? ad.getClickUrl() : null).executeSerially();
            }
        }
    }

    /**
     * Ticks every second on the main thread for ms: adType 3 (video) reports the elapsed time to
     * onProgressUpdate, other types (2 = interstitial) the remaining time to onCountdownTick. At
     * the end onCountdownFinished runs. A running timer is replaced.
     */
    public void startTimer(final long ms, final int adType) {
        stopTimer();
        final long end = SystemClock.uptimeMillis() + ms;
        timer = new Runnable() {
            @Override
            public void run() {
                long remaining = Math.max(0, end - SystemClock.uptimeMillis());
                if (adType == 3) {
                    onProgressUpdate(ms - remaining);
                } else {
                    onCountdownTick(remaining);
                }
                if (remaining > 0) {
                    handler.postDelayed(this, Math.min(1000, remaining));
                } else {
                    timer = null;
                    onCountdownFinished();
                }
            }
        };
        handler.postDelayed(timer, Math.max(0, Math.min(1000, ms)));
    }

    public void stopTimer() {
        if (timer != null) {
            handler.removeCallbacks(timer);
            timer = null;
        }
    }

    /** The ad's run is over: no more ticks. */
    public void closeAdState() {
        stopTimer();
    }

    /** Starts the progress ticks for the video the player has just started. */
    public void onVideoStartedFor(MediaPlayer player) {
        startTimer(Math.max(0, player.getDuration() - player.getCurrentPosition()), 3);
    }

    public void reportProgressPercent(Context context, int percent) {
        if (percent > progressPercent && percent <= 100) {
            progressPercent = percent;
            Logger.debug("ad played " + percent + "%");
        }
    }

    /** Opens the url in whatever app handles it. */
    public void openUrl(String url) {
        if (!StringUtils.isNotEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.errorWithException("Could not open url " + url, e);
        }
    }

    // Hooks, called by the hosting activity, the views and the timer.

    public void loadContent() {
    }

    public void startPlayback() {
    }

    public void onCountdownTick(long millisUntilFinished) {
    }

    public void onCountdownFinished() {
    }

    public void onProgressUpdate(long positionMs) {
    }

    public void onCloseClicked() {
    }

    /** Default click routing: to onViewClicked. */
    public void handleClick(View view) {
        onViewClicked(view);
    }

    public void onViewClicked(View view) {
    }

    public void onAdShown() {
    }

    public void onAdHidden() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onHostResumed() {
    }

    public void onHostPaused() {
    }

    public void onBackPressed() {
    }
}
