/*
 * Drives one video ad on screen, full screen or inline. It binds the ad view's controls, starts
 * either the streamed URL or a cached file, and reacts to the player's prepare, progress,
 * buffering, completion and error callbacks. Each progress tick goes through updateProgress, which
 * feeds the skip and reward countdowns, the progress bar, quartile events and offset trackers.
 * onTrackingEvent fires the ad's trackers for each named event until the ad is marked closed.
 * Skips, back presses, accepted feedback and errors are routed to closeAd, which settles
 * analytics, rewards and cached files and then notifies adCallBack. attachCallback has to run
 * before startPlayback, because it sets the skip time, playingLocal and the tracker map that
 * playback and tracking read.
 */
package app.ad.interstitial;

import app.net.task.NielsenTagTask;
import app.sdk.core.util.ProgressReporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.sdk.core.tracking.AdType;
import app.sdk.core.tracking.PlayerState;
import app.tracking.TrackingEvent;
import app.ad.verification.AdManager;

import app.sdk.tracker.CpiFilter;
import app.AdSdk;
import app.sdk.core.analytics.video.AdEvent;
import app.sdk.core.analytics.video.AdTracking;
import app.sdk.core.playback.PlaybackEvents;
import app.sdk.core.model.AdAction;
import app.data.SdkSettings;
import app.model.ad.Ad;
import app.sdk.core.ui.view.layout.OsPlayButton;
import app.sdk.core.ui.view.layout.VideoAdView;
import app.sdk.core.ui.view.layout.VpaidControls;
import app.sdk.core.ui.view.layout.widget.ActionWebView;
import app.util.DeviceUtils;
import app.util.FileChecker;
import app.util.FileUtil;
import app.util.CategoryStore;
import app.util.StringUtils;
import app.sdk.core.player.PlaybackListener;
import app.sdk.core.player.PlaybackRegistry;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.PokktAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both full-screen and inline ads, choosing between them on getConfig().isFullScreen. It
 * also serves network ads, for which most analytics and verification calls are skipped on
 * ad.isNetworkAd().
 */
public class VideoAdPresenter extends AdBase implements PlaybackEvents, PlaybackListener {

    /**
     * Set to this presenter by initOrientation. onPrepared hands it to the registry's current
     * playback when one exists.
     */
    public PlaybackListener listener;
    public VideoAdView adView;
    /**
     * Number of quartile events already sent, from 0 to 3. trackQuartiles moves it forward at most
     * one step per call, and markCampaignClosed resets it to 0.
     */
    public byte qIndex = 0;
    /**
     * Gate read by tryResumePlayback. onAdHidden clears it, as does the skip dialog for network
     * ads. allowResume sets it again, and so do cancelSkip and closing the feedback panel for
     * network ads.
     */
    public boolean resumeAllowed = true;

    /**
     * Receives the started, closed and playback-failed notifications. It is set by attachCallback,
     * and closeVideo calls it even when ad is null, so it must be set before any close path runs.
     */
    public AdViewListener adCallBack;

    /**
     * When true, showOverlay returns at once, so startPlayback adds no overlay.
     */
    public boolean blockOverlay = false;

    /**
     * This presenter's own log, so a close tracker never carries another ad's entries. Entries are
     * single characters, each followed by a comma.
     */
    public StringBuilder playbackStatusLog = new StringBuilder();


    /**
     * Created and enabled by initOrientation, disabled by suspendPlayback.
     */
    public VideoAdPresenter.OrientationListener orientationListener;

    /**
     * Skip confirmation built by requestSkip. While it is showing, tryResumePlayback refuses to
     * resume.
     */
    public Dialog skipDialog = null;

    /**
     * False until onVideoStarted has run once. It limits the play-button click event and the
     * impression and start events to the first playback.
     */
    public boolean started = false;

    /**
     * Set from the result of caching the video in configureSkipTime. When true, startPlayback
     * plays the cached path instead of the URL, and the streaming buffer spinner is left alone in
     * several places.
     */
    public boolean playingLocal = false;

    public VideoAdPresenter(Context context, Ad adCampaign, CampaignConfig networkData, AdConfig options) {
        super(context, adCampaign, networkData, options);
    }

    /**
     * Example: replacing "##" with 4 in "You can skip video in ## seconds" gives "You can skip
     * video in 4 seconds". A message without the token comes back unchanged.
     */
    public static String replacePlaceholder(String userMessage, String token, Object value) {
        return userMessage.contains(token) ? userMessage.replace(token, String.valueOf(value)) : userMessage;
    }

    /**
     * Sets control visibility before playback starts. An inline ad whose play button is in state
     * 3, the state treated as not yet started, returns at once and leaves its controls as they
     * are. Otherwise the buffer spinner shows only for streamed video.
     */
    public void refreshControlVisibility() {
        if (!getConfig().isFullScreen && getPlayButtonState() == 3) {
            return;
        } else {
            if (!playingLocal)
                setElementVisibility("pokkt_tag_buffer_progress_bar", View.VISIBLE);
            else
                setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
        }

        // mute mode: -1 hides the button, 0 follows the ad settings, 1 shows it
        switch (SdkSettings.getInstance(this.context.getApplicationContext()).getMuteMode()) {

            case -1:
                setElementVisibility("pokkt_tag_mute_button", View.GONE);
                break;
            case 0:
                setElementVisibility("pokkt_tag_mute_button", (settings.getShouldAllowMute() ? View.VISIBLE : View.GONE));
                break;
            case 1:
                setElementVisibility("pokkt_tag_mute_button", View.VISIBLE);
                break;
        }

        // The feedback trigger shows only when the base class reports feedback as enabled.
        if (isFeedbackEnabled()) {
            setElementVisibility("pokkt_tag_trigger_info_button", View.VISIBLE);
        } else {
            setElementVisibility("pokkt_tag_trigger_info_button", View.GONE);
        }

        // The on-screen play image belongs to inline ads. It also reappears when the host is the
        // ad activity and that activity was interrupted and is waiting to play.
        if (!getConfig().isFullScreen)
            setElementVisibility("pokkt_tag_os_play_image", View.VISIBLE);
        else
            setElementVisibility("pokkt_tag_os_play_image", View.GONE);

        if (this.context instanceof PokktAdActivity) {
            PokktAdActivity pokktActivity = (PokktAdActivity) this.context;
            if (pokktActivity.wasInterrupted && pokktActivity.awaitingPlay) {
                setElementVisibility("pokkt_tag_os_play_image", View.VISIBLE);
            }
        }

        // Without a click URL there is nothing to open, so the clickthrough button is hidden.
        if (StringUtils.isNotEmpty(ad.getClickUrl())) {
            setElementVisibility("pokkt_tag_clickthrough_button", View.VISIBLE);
        } else
            setElementVisibility("pokkt_tag_clickthrough_button", View.GONE);
    }

    /**
     * Wires the feedback panel to playback, but only when the screen layout has a feedback
     * container. Showing the panel hides the extra actions and pauses. Hiding or closing it
     * restores them and tries to resume. A submitted form goes to submitFeedback with the current
     * position.
     */
    public void bindFeedbackListener() {
        if (adView.getScreenLayout().feedbackContainer != null)
            adView.getPokktFeedbackLayout().setupFeedbackListener(new VpaidControls.FeedbackCallback() {

                @Override
                public void onFeedbackShown(boolean feedBackDisplayed) {
                    try {
                        // While the form itself is visible, show and hide changes of the panel are
                        // ignored, so playback stays paused under the form.
                        if (adView.getPokktFeedbackLayout().form.visible) {
                            return;
                        }
                        if (feedBackDisplayed) {
                            setElementVisibility("pokkt_tag_extra_actions", View.GONE);
                            pausePlayback();
                        } else {
                            setElementVisibility("pokkt_tag_extra_actions", View.VISIBLE);

                            tryResumePlayback();
                        }
                    } catch (Throwable t) {
                        Logger.error("Error in feedback");
                    }
                }

                @Override
                public void onFeedbackSubmitted(String email, String category, String review) {
                    submitFeedback(email, category, review, getCurrentPosition());
                }

                @Override
                public void onFeedbackClosed() {
                    try {
                        // Network ads have resume re-enabled here, so the resume attempt below is
                        // not blocked by the flag.
                        if (ad.isNetworkAd())
                            setResumeAllowed(true);
                        if (adView != null && adView.getPokktFeedbackLayout() != null)
                            adView.getPokktFeedbackLayout().restore(adView.getPokktFeedbackLayout().infoButtonVisibility);
                        setElementVisibility("pokkt_tag_extra_actions", View.VISIBLE);

                        tryResumePlayback();
                    } catch (Throwable t) {
                        Logger.error("Error in feedback exit");
                    }
                }
            });
    }

    /**
     * Goes through setElementText, which parses the number back and passes it to the play button.
     */
    public void setPlayButtonState(int state) {
        setElementText("pokkt_tag_os_play_image", Integer.toString(state));
    }

    public void resumeOrPause(boolean shouldResume) {
        if (shouldResume) {
            tryResumePlayback();
        } else
            pausePlayback();

    }

    /**
     * Pauses only when the player reports playing or its state is PLAY, so an already paused
     * player does not produce a second pause event. Once handlePlaybackError has cleared ad, this
     * does nothing.
     */
    public void pausePlayback() {

        if (ad == null) {
            return;
        }

        if (adView.getPokktVideoView().isPlaying() || adView.getPokktVideoView().playerState == PlayerState.VIDEO_PLAYER_PLAY) {

            adView.getPokktVideoView().setVideoPlayerState(PlayerState.VIDEO_PLAYER_PAUSE);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_PAUSE);
        }
    }

    /**
     * Resumes only when nothing else holds playback. That means the feedback panel is not showing,
     * the progress listener is not active, an inline play button is in state 1, no skip dialog is
     * up, and resumeAllowed is set. Callers can therefore call this after any interruption ends
     * and let these checks decide.
     */
    public void tryResumePlayback() {
        if (adView.getPokktFeedbackLayout() != null && adView.getPokktFeedbackLayout().isShowing()) {
            return;
        } else if (progressListener != null && progressListener.isActive()) {
            return;
        } else if (!getConfig().isFullScreen && getPlayButtonState() != 1) {
            return;
        } else if (skipDialog != null && skipDialog.isShowing()) {
            return;
        } else if (!isResumeAllowed()) {
            return;
        }
        adView.getPokktVideoView().setVideoPlayerState(PlayerState.VIDEO_PLAYER_PLAY);
        // For streamed video, the spinner is hidden right away only when the player already
        // reports playing. Otherwise buffering callbacks hide it later.
        if (!playingLocal) {
            if (adView.getPokktVideoView().isPlaying()) {
                setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
            }
        }
    }

    public boolean isResumeAllowed() {
        return resumeAllowed;
    }

    public void setResumeAllowed(boolean status) {
        resumeAllowed = status;
    }

    /**
     * Resumes the registry's current playback when one is set, then tries to resume this ad under
     * the checks in tryResumePlayback.
     */
    @Override
    public void onHostResumed() {

        if (PlaybackRegistry.current != null) {
            PlaybackRegistry.current.resume();
        }
        tryResumePlayback();
    }


    /**
     * Pauses the registry's current playback when one is set, then pauses this ad's video.
     */
    @Override
    public void onHostPaused() {

        if (PlaybackRegistry.current != null) {
            PlaybackRegistry.current.pause();
        }
        pausePlayback();
    }


    /**
     * Positions and durations come from the video view in milliseconds, which the divisions by
     * 1000 elsewhere rely on.
     */
    public int getCurrentPosition() {
        return adView.getPokktVideoView().getCurrentPosition();
    }

    public int getVideoDuration() {
        return adView.getPokktVideoView().getDuration();
    }

    /**
     * Starts the video. Before the first start it sends the play-button click event. It then sets
     * control visibility, the audio state and the video actions, adds an overlay when the ad has a
     * valid overlay URL with a positive duration, and starts either the stream or the cached file.
     * Any failure is tracked as a file error and closes the ad.
     */
    @Override
    public void startPlayback() {

        if (!started) {
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        }

        try {

            if (ad == null) {

                onPlaybackError("adCampaign is null");
                return;
            }

            refreshControlVisibility();

            initAudioState();

            if (FileChecker.isValid(ad.getOverlayUrl()) && ad.getOverlayDuration() > 0) {
                showOverlay(ad.getOverlayUrl(), ad.getOverlayText());
            }
            // playingLocal comes from configureSkipTime, so attachCallback must already have run.
            // Streaming parses the ad's video URL directly.
            if (!playingLocal) {
                Uri videoUrl = Uri.parse(ad.getVideoUrl());
                adView.getPokktVideoView().setVideoURI(videoUrl);
                adView.getPokktVideoView().start();
                if (!ad.isNetworkAd()) {
                    AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());
                }
            } else {
                String videoFile = ad.buildCachePath(context.getApplicationContext(), networkInfo.getBundle());
                Logger.debug("videoUrl: " + videoFile);
                // If the cached file is gone, this is tracked as a file error and the ad closes.
                // It does not fall back to streaming.
                if (!new File(videoFile).exists()) {
                    Logger.debug("Video File does not exist");
                    onTrackingEvent(TrackingEvent.VIDEO_EVENT_FILE_ERROR);
                    closeAd(false, false);
                } else {
                    Uri videoUrl = Uri.parse(videoFile);
                    adView.getPokktVideoView().setVideoURI(videoUrl);
                    adView.getPokktVideoView().start();
                    if (!ad.isNetworkAd()) {
                        AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());
                    }
                }
            }

            // Only in the network info's active state is the campaign stored, through
            // CategoryStore inside FileChecker.runAsync.
            if (networkInfo.isActiveState()) {
                FileChecker.runAsync(new Runnable() {

                    @Override
                    public void run() {
                        CategoryStore.saveCampaign(context, ad);
                    }
                });
            }

        } catch (Throwable exception) {
            Logger.errorWithException("getVideoURL Failed !", exception);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_FILE_ERROR);
            // Only streaming shows the buffer spinner, so it is hidden before the ad closes.
            if (!playingLocal) {
                Logger.debug("Error. Hide Buffering Dialog.");
                setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
            }
            closeAd(false, false);
        }
    }

    /**
     * Maps a view tag to its view in the screen layout and applies the visibility. Tags without a
     * case, including the player container tag, do nothing. Any exception, for example from a
     * missing view, is logged and not thrown.
     */
    public void setElementVisibility(String tag, int visibility) {

        try {
            switch (tag) {
                case "pokkt_tag_clickthrough_button":
                    adView.getScreenLayout().getPokktClickThroughView().setVisibility(visibility);
                    break;
                case "pokkt_tag_branding_button":
                    adView.getScreenLayout().getPokktBrandingButton().setVisibility(visibility);
                    break;
                case "pokkt_tag_buffer_progress_bar":
                    adView.getScreenLayout().getPokktVideoBufferProgress().setVisibility(visibility);
                    break;
                case "pokkt_tag_device_idle":
                    adView.getScreenLayout().getPokktIdleText().setVisibility(visibility);
                    break;
                case "pokkt_tag_extra_actions":
                    adView.getScreenLayout().getPokktVideoAction().setVisibility(visibility);
                    break;
                case "pokkt_tag_info_pop_up":
                case "pokkt_tag_trigger_info_button":
                    adView.getPokktFeedbackLayout().setElementVisibility(tag, visibility);
                    break;
                case "pokkt_tag_player_container_ad":
                    break;
                case "pokkt_tag_video_progress_bar":
                    adView.getScreenLayout().getPokktVideoProgressBar().setVisibility(visibility);
                    break;
                // The skip button, skip text and incentive text are hidden on inline ads whatever
                // is requested. In full screen the change and its animation happen only when the
                // visibility actually differs, so updateProgress can call this on every tick
                // without restarting animations.
                case "pokkt_tag_skip_button":
                    if (!config.isFullScreen) {
                        adView.getScreenLayout().getPokktSkipButton().setVisibility(View.GONE);
                    } else {
                        if (visibility != adView.getScreenLayout().getPokktSkipButton().getVisibility()) {
                            adView.getScreenLayout().getPokktSkipButton().setVisibility(visibility);
                            if (visibility == View.VISIBLE)
                                adView.showAnimated(adView.getScreenLayout().getPokktSkipButton(), 1000);
                        }
                    }
                    break;
                case "pokkt_tag_skip_text":
                    if (!config.isFullScreen) {
                        adView.getScreenLayout().getPokktSkipText().setVisibility(View.GONE);
                    } else {
                        if (visibility != adView.getScreenLayout().getPokktSkipText().getVisibility()) {
                            adView.getScreenLayout().getPokktSkipText().setVisibility(visibility);
                            if (visibility == View.VISIBLE)
                                adView.animateIn(adView.getScreenLayout().getPokktSkipText());

                        }
                    }

                    break;
                case "pokkt_tag_incent_text":
                    if (!config.isFullScreen) {
                        adView.getScreenLayout().getPokktIncentText().setVisibility(View.GONE);
                    } else {
                        // The incentive text is shown through switchTexts, moving from the skip
                        // text to it, and hidden through animateOut. Its visibility is left to
                        // those helpers.
                        if (visibility != adView.getScreenLayout().getPokktIncentText().getVisibility()) {
                            if (visibility == View.VISIBLE)
                                adView.switchTexts(adView.getScreenLayout().getPokktSkipText(), adView.getScreenLayout().getPokktIncentText());
                            else {
                                adView.animateOut(adView.getScreenLayout().getPokktIncentText());
                            }
                        }
                    }

                    break;
                case "pokkt_tag_mute_button":
                    adView.getScreenLayout().getPokktAudioStateButton().setVisibility(visibility);
                    break;
                case "pokkt_tag_os_play_image":
                    adView.getScreenLayout().getOSPlayButton().setVisibility(visibility);
                    break;
                case "pokkt_tag_replay_image_view":
                    adView.getScreenLayout().getImgViewReplay().setVisibility(visibility);
                    break;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }


    /**
     * A skip time of 0 means no skip. configureSkipTime turns -1 into 0, and turns 0 into the
     * default skip time when settings allow it.
     */
    public boolean isSkippable() {
        return ad != null && ad.getSkipTime() > 0;
    }


    /**
     * Adds video actions first, then sets the mute checkbox and the player's audio from the same
     * setting, so the two start in agreement.
     */
    public final void initAudioState() {

        addVideoActions();
        adView.getScreenLayout().getPokktAudioStateButton().setChecked(settings.isAudioEnabled());
        adView.getPokktVideoView().setAudioEnabled(settings.isAudioEnabled());
    }

    /**
     * Dispatches on the view's tag string, so each clickable view must carry one of these tags. A
     * switch on a null tag throws NullPointerException.
     */
    @Override
    public void handleClick(View view) {

        switch ((String) view.getTag()) {
            case "pokkt_tag_mute_button":
                onMuteToggled(view);
                break;
            case "pokkt_tag_os_play_image":
                // The play image starts playback only from state 3. Pause and resume are handled
                // by the play button's control callback in bindControlListeners.
                if (getPlayButtonState() == 3)
                    adView.getPokktVideoView().beginPlayback();
                break;
            case "pokkt_tag_skip_button":
                requestSkip();
                break;
            case "pokkt_tag_replay_img_view":
                relaunchAd();
                break;
            case "pokkt_tag_clickthrough_button":
                // Verification gets a click interaction for every clickthrough tap on an ad that
                // is not a network ad, even before the URL is checked.
                if (!ad.isNetworkAd()) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("adUserInteraction", "interaction_type_click");
                    AdManager.getInstance().trackEvent("adUserInteraction", properties);
                }
                try {
                    String url = ad.getClickUrl();

                    // Only a valid URL is tracked as a click and opened. CUSTOM_CLICK is sent
                    // either way, unless one of the early returns below ends the click first.
                    if (FileChecker.isValid(url)) {
                        AdSdk.getInstance().getTracker().trackClick(getConfig(), getNetworkInfo());
                        Logger.debug("url found, opening it...");
                        // For an inline ad that is playing (state 1), the URL is first checked
                        // against installed activities. If none can handle it, the click ends
                        // here. Otherwise the button moves to state 2 before the ad is left.
                        if (!getConfig().isFullScreen && getPlayButtonState() == 1 && StringUtils.isNotEmpty(url)) {

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                if (this.context.getPackageManager().resolveActivity(intent, 0) == null) {
                                    Logger.info("No Activity Found to handle URL " + url);
                                    return;
                                } else
                                    setPlayButtonState(2);

                            } catch (Throwable throwable) {
                                Logger.info("No Activity Found to handle URL " + url);
                                return;
                            }
                        }
                        // An inline ad still in state 3 has not started, so it neither pauses nor
                        // opens the URL.
                        if (!getConfig().isFullScreen && getPlayButtonState() == 3) {
                            return;
                        } else {
                            pausePlayback();
                        }
                        openUrl(url);
                        this.onTrackingEvent(TrackingEvent.VIDEO_EVENT_VIEW_CLICK);
                    }
                    this.onTrackingEvent(TrackingEvent.VIDEO_EVENT_CUSTOM_CLICK);
                } catch (Throwable t) {
                    Logger.errorWithException("Failed to open video click url", t);
                }

                break;
        }
    }

    /**
     * Restarts the ad in a new ad activity. First verification is made inactive, the current state
     * closed, the feedback panel released and the ad marked closed. Then the same ad, config and
     * network info go in as intent extras. The flags clear activities above an existing instance
     * and reuse it when it is on top. If the start fails, it is reported to the SDK as a failed
     * ad.
     */
    public final void relaunchAd() {

        AdManager.getInstance().setActive(false);

        closeAdState();

        removeFeedbackLayout();
        ad.closed = true;
        try {
            final Intent intent = new Intent(context, PokktAdActivity.class);
            intent.putExtra("AD_CAMPAIGN", ad);
            intent.putExtra("AD_CONFIG", getConfig());
            intent.putExtra("AD_NETWORK_INFO", networkInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            AdSdk.getInstance().onAdFailed(getConfig(), "error showing ad: " + getConfig().toStringForLog() + ", message: " + e.getMessage(), getNetworkInfo());
            Logger.logException(e);
        }
    }

    /**
     * Resets the quartile counter and marks the ad closed. After this, onTrackingEvent and
     * trackProgress return early, so no more trackers fire for this ad.
     */
    public final void markCampaignClosed() {
        qIndex = 0;
        closeAdState();
        ad.closed = true;

    }

    /**
     * Builds one web view per ad action, each inside its own holder. It returns early when the ad
     * has no actions or the action container already has children, so repeated starts add no
     * duplicates. An action with both width and height gets absolute size and placement. Any other
     * action gets the icon size and goes into the action container.
     */
    public final void addVideoActions() {

        if (ad.getActions() == null || ad.getActions().size() < 1)
            return;

        if (adView.getScreenLayout().getPokktVideoAction().getChildCount() > 0) {
            return;
        }

        for (final AdAction action : ad.getActions()) {

            final RelativeLayout holder = new RelativeLayout(context);

            final ActionWebView webView = new ActionWebView(context);
            webView.setWebViewClient(new WebViewClient());

            holder.addView(webView);

            if (!StringUtils.isNotEmpty(action.getHeight()) || !StringUtils.isNotEmpty(action.getWidth())) {
                setLayoutParamsForIcon(holder);
            } else {
                try {
                    int width = Integer.parseInt(action.getWidth());
                    int height = Integer.parseInt(action.getHeight());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    holder.setLayoutParams(layoutParams);
                    // Horizontal placement: "Left" puts x at 0, "Right" aligns to the parent's
                    // right edge, any other non-empty value is parsed as an x offset in pixels,
                    // and empty means 0. Vertical placement works the same way with "top",
                    // "bottom" and y.
                    if ("Left".equalsIgnoreCase(action.getHAlign())) {
                        holder.setX(0);
                    } else if ("Right".equalsIgnoreCase(action.getHAlign())) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        if (StringUtils.isNotEmpty(action.getHAlign())) {
                            holder.setX(Integer.parseInt(action.getHAlign()));
                        } else {
                            holder.setX(0);
                        }
                    }
                    if ("top".equalsIgnoreCase(action.getVAlign())) {
                        holder.setY(0);
                    } else if ("bottom".equalsIgnoreCase(action.getVAlign())) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        if (StringUtils.isNotEmpty(action.getVAlign())) {
                            holder.setY(Integer.parseInt(action.getVAlign()));
                        } else {
                            holder.setY(0);
                        }
                    }
                } catch (Throwable e) {
                    // A width, height or offset that is not a number clears width and height, so
                    // addActionToLayout later puts the holder in the action container with
                    // icon-sized params. Example: width "40", height "40" and HAlign "center" fail
                    // on the offset and fall back this way.
                    Logger.errorWithException("Could not parse icon width: " + action.getWidth() + " height : " + action.getHeight(), e);
                    action.setWidth("");
                    action.setHeight("");
                    setLayoutParamsForIcon(holder);
                }
            }

            setupActionView(action, webView, holder);

        }

    }

    /**
     * Icon holders are 30 dp square on devices reported as "PHONE" and 48 dp otherwise. They get 5
     * dp side margins and a 2 dp bottom margin, converted to pixels by FileChecker.dpToPx.
     */
    public final void setLayoutParamsForIcon(RelativeLayout layout) {

        LinearLayout.LayoutParams layoutParams;

        String deviceType = DeviceUtils.getDeviceType(this.context.getApplicationContext());
        if (deviceType.equalsIgnoreCase("PHONE")) {
            layoutParams = new LinearLayout.LayoutParams(FileChecker.dpToPx(this.context, 30), FileChecker.dpToPx(this.context, 30));
        } else {
            layoutParams = new LinearLayout.LayoutParams(FileChecker.dpToPx(this.context, 48), FileChecker.dpToPx(this.context, 48));
        }

        layoutParams.setMargins(FileChecker.dpToPx(this.context, 5), 0, FileChecker.dpToPx(this.context, 5), FileChecker.dpToPx(this.context, 2));
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Uses the same width-and-height test that addVideoActions used to choose the holder's params.
     * After a parse failure both values are empty, so that holder lands in the action container.
     */
    public final void addActionToLayout(final View view, AdAction action) {

        // actions with an explicit size are placed freely on the screen layout
        if (StringUtils.isNotEmpty(action.getHeight()) && StringUtils.isNotEmpty(action.getWidth())) {
            adView.getScreenLayout().addView(view);
        } else
            adView.getScreenLayout().getPokktVideoAction().addView(view);
    }

    /**
     * Loads the action's content into its web view and attaches the holder. A valid URL, or
     * content not typed as HTML, is loaded as a URL. HTML content that is not a valid URL is
     * loaded inline as markup with no base URL. An action without a URL is logged and not shown.
     */
    public final void setupActionView(final AdAction action, final ActionWebView webView, final RelativeLayout holder) {

        if (action == null || !StringUtils.isNotEmpty(action.getUrl())) {
            Logger.error("Action url is wrong");
            return;
        }

        if (StringUtils.isNotEmpty(action.getUrl())) {
            if (!action.getContentType().contains("html") || URLUtil.isValidUrl(action.getUrl()))
                webView.loadUrl(action.getUrl());
            else
                webView.loadDataWithBaseURL(null, action.getUrl(), "text/html", "UTF-8", null);
            action.setView(webView);
            addActionToLayout(holder, action);

            // Lifting a finger on the web view opens the action and its click URL. Returning false
            // leaves the touch to the web view as well.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    try {
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_UP:

                                FileChecker.openAction(context.getApplicationContext(), action);
                                openUrl(action.getClickAction());
                                break;
                        }
                    } catch (Exception e) {
                        Logger.errorWithException("Could not open video action", e);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Appends a status to this presenter's playback log unless it repeats the last entry. The check
     * reads only the one character before the trailing comma, so it relies on single-character
     * entries such as "0" and "1". Example: with the log at "1,0,", recording "0" changes nothing
     * and recording "1" gives "1,0,1,".
     */
    public final void recordPlaybackEvent(String status) {

        if (playbackStatusLog.length() > 0 && playbackStatusLog.charAt(playbackStatusLog.length() - 1) == ',' && status.equals(playbackStatusLog.substring(playbackStatusLog.length() - 2, playbackStatusLog.length() - 1))) {
            return;
        }

        playbackStatusLog.append(status).append(",");
    }

    /**
     * Handles a tap on the mute checkbox. The player's audio follows the checked state, with
     * unchecked meaning muted, and both the tracking event and a verification volume of 0 or 1 are
     * sent. onVolumeChanged is the player-side path.
     */
    public void onMuteToggled(View view) {

        adView.getPokktVideoView().setAudioEnabled(((CheckBox) view).isChecked());
        HashMap<String, Object> properties = new HashMap<String, Object>();
        if (!((CheckBox) view).isChecked()) {
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_MUTE);
            properties.put("volume", 0);
        } else {
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_UNMUTE);
            properties.put("volume", 1);
        }
        AdManager.getInstance().trackEvent("volumeChange", properties);
    }

    /**
     * Called with the player's audio state. It syncs the checkbox, and setChecked does not run the
     * checkbox's click listener, so onMuteToggled is not triggered again. Verification and
     * analytics are sent only for ads that are not network ads.
     */
    @Override
    public void onVolumeChanged(boolean enabled) {
        adView.getScreenLayout().getPokktAudioStateButton().setChecked(enabled);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        if (!enabled) {
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_MUTE);
            if (!ad.isNetworkAd()) {
                properties.put("volume", 0);
                AdManager.getInstance().trackEvent("volumeChange", properties);
                AdTracking.getInstance().getTracker().setMuted(true);
            }
        } else {
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_UNMUTE);
            if (!ad.isNetworkAd()) {
                properties.put("volume", 1);
                AdManager.getInstance().trackEvent("volumeChange", properties);
                AdTracking.getInstance().getTracker().setMuted(false);
            }
        }
    }

    /**
     * Fires at most one quartile per call, in order, starting from qIndex. Example: a 40000 ms
     * duration gives thresholds of 10000, 20000 and 30000. A call at 35000 with qIndex 0 sends
     * only the first quartile, and the midpoint and third quartile follow on the next two calls. A
     * duration of 0 sends nothing.
     */
    public final void trackQuartiles(int currentTime, int actualTime) {
        if (qIndex == 0 && actualTime > 0 && currentTime >= (actualTime * 0.25)) {
            Logger.debug("Sending first quartile current time " + currentTime + " needed time " + ((int) (actualTime * 0.25)));

            qIndex++;
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_FIRSTQUARTILE);
            if (!ad.isNetworkAd()) {
                AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_FIRST_QUARTILE, currentTime);
                AdManager.getInstance().trackEvent("firstQuartile", null);
            }
        } else if (qIndex == 1 && actualTime > 0 && currentTime >= (actualTime * 0.5)) {
            Logger.debug("Sending mid point current time " + currentTime + " needed time " + ((int) (actualTime * 0.5)));

            qIndex++;
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_MIDPOINT);

            if (!ad.isNetworkAd()) {
                AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_MID_POINT, currentTime);
                AdManager.getInstance().trackEvent("midpoint", null);
            }
        } else if (qIndex == 2 && actualTime > 0 && currentTime >= (actualTime * 0.75)) {
            Logger.debug("Sending third quartile current time " + currentTime + " needed time " + ((int) (actualTime * 0.75)));

            qIndex++;
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_THIRDQUARTILE);
            if (!ad.isNetworkAd()) {
                AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_THIRD_QUARTILE, currentTime);
                AdManager.getInstance().trackEvent("thirdQuartile", null);
            }
        }
    }

    /**
     * Releases the feedback panel and empties it. Errors are only logged, so the close paths that
     * call this carry on.
     */
    public void removeFeedbackLayout() {
        try {
            if (adView.getPokktFeedbackLayout() != null) {
                adView.getPokktFeedbackLayout().release();
                adView.getPokktFeedbackLayout().removeAllViews();
            }

        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * When closeVideo returns true, which it does whenever ad is set, the log without its trailing
     * comma is stored on the ad. Example: "1,0," is stored as "1,0".
     */
    public void closeAd(boolean strict, boolean isMute) {
        if (closeVideo(strict, isMute)) {
            if (playbackStatusLog.length() > 0) {
                ad.setPlaybackStatusLog(playbackStatusLog.substring(0, playbackStatusLog.length() - 1));
            }
        }
        Logger.debug("Video Closed");
    }

    /**
     * Settles the ad in order. It stops analytics for an open non-network ad and stops the timer,
     * then frees the feedback panel in full screen and each action's web view. Next it handles the
     * cached file or a partial reward, stores the playback log, tracks CLOSE in full screen and
     * notifies adCallBack. With ad null, only the callback runs and false is returned.
     */
    public boolean closeVideo(boolean strict, boolean isMute) {

        if (ad == null) {
            Logger.error("this is weird");
            adCallBack.onAdClosed(strict, isMute);
            return false;

        }
        // The stopped event is skipped once ad.closed is set by markCampaignClosed or relaunchAd.
        // After it is sent, the analytics tracker is reset.
        if (!ad.closed && !ad.isNetworkAd()) {
            AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_STOPPED, getCurrentPosition());
            AdTracking.getInstance().getTracker().reset();
        }
        stopTimer();

        if (config.isFullScreen) {

            removeFeedbackLayout();
        }

        if (ad != null && ad.getActions().size() > 0) {
            for (AdAction action : ad.getActions()) {
                if (action.getView() != null) {
                    action.getView().release();
                    action.setView(null);
                }
            }
        }

        // Outside the active state, the cached video is deleted unless FileChecker.isHandled says
        // otherwise. A failure there is only logged, so closing continues.
        if (!networkInfo.isActiveState()) {
            try {
                if (!FileChecker.isHandled(ad, networkInfo)) {
                    FileUtil.deleteFile(ad.buildCachePath(context, networkInfo.getBundle()));
                }
            } catch (Throwable t) {
                Logger.errorWithException("Close Failed Non Adnova", t);
            }
        } else {
            // In the active state, a user who closes early is still rewarded when the ad has
            // reward text and the watched seconds reach the reward seconds. Example: 15 reward
            // seconds at 15400 ms gives 15 >= 15, so gratifyUser runs. At 14900 ms it gives 14 and
            // no reward.
            if (!ad.isGratified()) {
                if (FileChecker.isValid(ad.getRewardText()) && ad.getRewardSeconds() > 0) {
                    if ((getCurrentPosition() / 1000) >= ad.getRewardSeconds()) {
                        Logger.debug("Gratify user for watching only " + ad.getRewardSeconds());
                        gratifyUser();
                    } else {
                        Logger.debug("Not Gratifying. User watched " + (getCurrentPosition()) + " seconds out of " + ad.getRewardSeconds());
                    }
                }
            }
        }
        if (playbackStatusLog.length() > 0) {
            ad.setPlaybackStatusLog(playbackStatusLog.substring(0, playbackStatusLog.length() - 1));
        }
        // CLOSE trackers get the playback log put in by onTrackingEvent. They fire only when the
        // ad is not yet marked closed.
        if (getConfig().isFullScreen)
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_CLOSE);

        adCallBack.onAdClosed(strict, isMute);
        return true;
    }

    /**
     * Routes the skip, mute, clickthrough and replay views through handleClick by their tags, then
     * binds the feedback panel. Clickthrough taps are ignored while the feedback panel is showing.
     */
    public void bindClickListeners() {

        adView.getScreenLayout().getPokktSkipButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("video skip requested! confirming...");
                handleClick(v);
            }
        });
        adView.getScreenLayout().getPokktAudioStateButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });

        adView.getScreenLayout().getPokktClickThroughView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adView.getPokktFeedbackLayout().isShowing())
                    return;
                handleClick(v);
            }
        });

        adView.getScreenLayout().getImgViewReplay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
        bindFeedbackListener();

    }

    /**
     * Shared by the skip dialog's No button and its cancel and dismiss listeners. Network ads had
     * resume blocked when the dialog opened, so the block is lifted before resuming. The other
     * checks in tryResumePlayback still apply.
     */
    public final void cancelSkip(DialogInterface dialog) {
        dialog.cancel();
        if (skipDialog != null) {
            skipDialog.dismiss();
        }
        Logger.debug("video skip rejected! resuming video...");

        if (ad.isNetworkAd()) {
            setResumeAllowed(true);
        }
        tryResumePlayback();
    }

    /**
     * Grants the reward once per ad. The gratified flag is set whether or not the config is
     * rewarded, so later calls from completion or close only log. The gratification tracker and
     * the SDK's gratification tracking with the ad's virtual currency run only for rewarded
     * configs that list a gratification tracker.
     */
    public void gratifyUser() {

        Logger.info("gratifying the user...");

        try {

            if (ad != null && !ad.isGratified()) {

                Logger.info("video playback completed but not yet gratified! checking if incentivised...");

                if (getConfig().isRewarded) {

                    Logger.info("video is incentivised!");

                    if (StringUtils.hasTracker(TrackingEvent.VIDEO_EVENT_GRATIFICATION, ad)) {
                        onTrackingEvent(TrackingEvent.VIDEO_EVENT_GRATIFICATION);
                        Logger.info("finally, video vc is " + ad.getVirtualCurrency() + "! notify user...");
                        AdSdk.getInstance().getTracker().trackGratification(config, networkInfo, ad.getVirtualCurrency());
                    } else {
                        Logger.info("Not gratifying to user as there no tracker" + "vc is :" + ad.getVirtualCurrency());
                    }
                } else {
                    Logger.info("video is not incentivised!");
                }

                ad.setGratified(true);

            } else {
                Logger.error("------------------------------");
                if (ad != null) {
                    Logger.error("video is gratified: " + ad.isGratified());
                    Logger.error("video is incentivised and vc is: " + ad.getVirtualCurrency());
                }
                Logger.error("------------------------------");
            }

        } catch (Throwable t) {
            Logger.errorWithException("Ad Gratify Failed", t);
        }
    }

    @Override
    public void onPlaybackReady() {

    }

    /**
     * Video ads use no script bridge here, so this returns null.
     */
    @Override
    public AdBase.JsBridge createJsBridge() {
        return null;
    }

    /**
     * Creates the ad view that every other method reaches through adView, so it must run before
     * binding or playback.
     */
    @Override
    public View createView() {
        adView = new VideoAdView(context);
        return adView;
    }

    /**
     * Must run before startPlayback. Besides storing the listener, it resolves the skip time,
     * caches the video and loads the trackers through configureSkipTime, then starts orientation
     * tracking.
     */
    public void attachCallback(AdViewListener listener) {
        this.adCallBack = listener;
        configureSkipTime();
        initOrientation();
    }

    /**
     * Registers this presenter as the video view's event listener and presenter, so player events
     * reach the callbacks below.
     */
    public void attachVideoView() {
        adView.getPokktVideoView().setEventListener(this);
        adView.getPokktVideoView().setPresenter(this);
    }

    /**
     * Adds the overlay to the ad view and registers its view with AdManager for verification,
     * unless blockOverlay is set.
     */
    public final void showOverlay(final String url, final String text) {

        if (blockOverlay) {
            return;
        }
        adView.addOverlay(url, text, this);
        AdManager.getInstance().attachOverlay(adView.getOverlayView());
    }

    /**
     * Sets listener so onPrepared can attach this presenter to the registry, then starts listening
     * to orientation changes.
     */
    public final void initOrientation() {

        listener = this;

        orientationListener = new VideoAdPresenter.OrientationListener(context);
        orientationListener.enable();
    }

    /**
     * Also stores the result in the inherited remainingTime field. Example: a 30000 ms duration at
     * position 12500 gives 17500 ms.
     */
    public long getRemainingTime() {
        remainingTime = getVideoDuration() - getCurrentPosition();
        return remainingTime;
    }

    /**
     * Fires each progress tracker once, when the current time reaches its offset. Trackers with no
     * offset or with NO_OFFSET are never fired here. Example: offsets of 5000 and 15000 at a
     * current time of 6000 send only the first, which is then marked fired so later calls skip it.
     */
    public final void trackProgress(int currentTime) {

        if (ad.closed) {
            return;
        }

        if (trackers == null) {
            return;
        }

        List<CpiFilter> filterList = trackers.get(TrackingEvent.VIDEO_EVENT_PROGRESS.getLabel());

        if (filterList != null && !filterList.isEmpty()) {
            List<CpiFilter> toTrack = new ArrayList<CpiFilter>();
            for (int i = 0; i < filterList.size(); i++) {
                CpiFilter filter = filterList.get(i);
                if (filter != null &&
                        filter.getOffset() != null &&
                        filter.getOffset() != CpiFilter.NO_OFFSET &&
                        !filter.isFired()) {
                    if (currentTime >= filter.getOffset().intValue()) {
                        trackers.get(TrackingEvent.VIDEO_EVENT_PROGRESS.getLabel()).get(i).setFired(true);
                        filter.setFired(true);
                        toTrack.add(filter);
                    }
                }
            }
            trackActions(toTrack);
        }
    }

    /**
     * Full screen only. It sets the idle text, and while the video plays it follows the ad's
     * recording mode. "0" only logs, "1" records "0" in the playback log, and "2" also shows the
     * idle text and pauses.
     */
    @Override
    public void onViewerAway() {

        if (!getConfig().isFullScreen)
            return;

        adView.getScreenLayout().getPokktIdleText().setText(SdkSettings.getInstance(context.getApplicationContext()).getIdleText());

        if (adView.getPokktVideoView().isPlaying()) {
            if ("0".equals(ad.getRecordingMode())) {
                Logger.debug("Stopped PlayBack No Recording No Action");
            } else if ("1".equals(ad.getRecordingMode())) {
                Logger.debug("Stopped PlayBack Only Recording");
                recordPlaybackEvent("0");
            } else if ("2".equals(ad.getRecordingMode())) {
                Logger.debug("Stopped PlayBack Recording and Taking Action");
                recordPlaybackEvent("0");
                setElementVisibility("pokkt_tag_device_idle", View.VISIBLE);
                pausePlayback();
            }
        }
    }


    /**
     * The branding button needs both the active state and a non-empty branding text from the SDK
     * settings.
     */
    public void updateBrandingButton() {

        if (networkInfo.isActiveState() && StringUtils.isNotEmpty(SdkSettings.getInstance(context.getApplicationContext()).getBrandingText()))
            setElementVisibility("pokkt_tag_branding_button", View.VISIBLE);
        else {
            setElementVisibility("pokkt_tag_branding_button", View.GONE);
        }
    }

    /**
     * Runs on each progress tick. Rewarded, skippable ads show a countdown until the skip time,
     * then the skip button and a reward countdown. Rewarded ads without a skip show neither skip
     * control. In every other case, meaning not rewarded, already closed or no duration yet, the
     * skip button shows at once. Then the progress bar, percent, quartiles and progress trackers
     * are updated. Errors are logged, so a tick never throws.
     */
    public void updateProgress(int currentTime, int actualTime) {

        try {

            if (actualTime > 0 && !ad.closed && getConfig().isRewarded) {
                if (isSkippable()) {

                    // Integer division truncates, so the countdown reaches 0 and the skip button
                    // appears once less than a full second is left. Example: a 5 s skip time at
                    // 2300 ms gives 2, and at 4100 ms it gives 0.
                    int remainingTime = ((ad.getSkipTime() * 1000) - currentTime) / 1000;

                    boolean isStillSkipping = remainingTime > 0;
                    setElementVisibility("pokkt_tag_skip_text", isStillSkipping ? View.VISIBLE : View.GONE);
                    setElementVisibility("pokkt_tag_incent_text", isStillSkipping ? View.GONE : View.VISIBLE);
                    setElementVisibility("pokkt_tag_skip_button", isStillSkipping ? View.GONE : View.VISIBLE);

                    if (isStillSkipping) {

                        String skipTimerText = getSkipTimerText();
                        skipTimerText = replacePlaceholder(skipTimerText, "##", remainingTime);
                        setElementText("pokkt_tag_skip_text", skipTimerText);
                    } else {

                        // After the skip time, the reward countdown runs to the reward seconds
                        // when reward text is set, and to the end of the video otherwise. Example:
                        // 20 reward seconds at 12500 ms gives 20 - 12 = 8. Without reward text, a
                        // 30000 ms video gives 17. A negative value hides the text.
                        if (FileChecker.isValid(ad.getRewardText()) && ad.getRewardSeconds() > 0) {
                            remainingTime = (ad.getRewardSeconds() - (currentTime / 1000));
                        } else
                            remainingTime = (actualTime - currentTime) / 1000;

                        if (remainingTime >= 0) {
                            setElementText("pokkt_tag_incent_text", replacePlaceholder(getRewardMessage(), "##", remainingTime));
                            setElementVisibility("pokkt_tag_incent_text", View.VISIBLE);
                        } else
                            setElementVisibility("pokkt_tag_incent_text", View.GONE);
                    }


                } else {
                    setElementVisibility("pokkt_tag_skip_text", View.GONE);
                    setElementVisibility("pokkt_tag_skip_button", View.GONE);
                }
            } else {
                setElementVisibility("pokkt_tag_skip_text", View.GONE);
                setElementVisibility("pokkt_tag_skip_button", View.VISIBLE);
            }

            setElementText("pokkt_tag_video_progress_bar", String.valueOf(currentTime));

            // Float division keeps the fraction before the cast truncates it. Example: 7500 of
            // 30000 ms gives 25 percent.
            float time = currentTime;
            float videoDur = actualTime;
            float percent = (time / videoDur) * 100;

            reportProgressPercent(context, (int) percent);

            trackQuartiles(currentTime, actualTime);

            trackProgress(currentTime);
            ProgressReporter.report(context, currentTime, ad);

        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Normalizes the skip time. -1 becomes 0 (no skip). 0 takes the settings' default when
     * skipping is allowed and the default is positive. Any other value is kept. It also caches the
     * video, setting playingLocal from the result, and loads the trackers that onTrackingEvent and
     * trackProgress need.
     */
    public void configureSkipTime() {

        switch (ad.getSkipTime()) {
            case -1:
                ad.setSkipTime(0);
                Logger.debug("Skip is disabled");
                break;

            case 0:

                if (settings.getShouldAllowSkip() && settings.getDefaultSkipTime() > 0) {
                    ad.setSkipTime(settings.getDefaultSkipTime());

                    Logger.debug("video skip time is set to default skip time: " + ad.getSkipTime());
                } else {
                    Logger.debug("Skip is disabled");
                }

                break;

            default:
                Logger.debug("video skip time is set to skip time: " + ad.getSkipTime());

                break;
        }

        try {
            // If caching throws, playingLocal keeps its previous value, which is false on a fresh
            // presenter, so startPlayback streams the URL.
            playingLocal = FileUtil.cacheFile(context.getApplicationContext(), ad.getVideoUrl().trim(), networkInfo.getBundle(), FileUtil.getCacheDirectory());
        } catch (Exception e) {
            Logger.logException(e);
        }

        trackers = ad.getTrackers();
    }

    /**
     * Sets a text or numeric value by tag. The progress bar tag also makes the bar visible and
     * parses the value as an int, so it must be a decimal number. The play image tag passes the
     * parsed state to the play button. Other tags are ignored.
     */
    public final void setElementText(String tag, String value) {

        switch (tag) {
            case "pokkt_tag_skip_text":
                adView.getScreenLayout().getPokktSkipText().setText(value);
                break;

            case "pokkt_tag_incent_text":
                adView.getScreenLayout().getPokktIncentText().setText(value);
                break;

            case "pokkt_tag_video_progress_bar":
                adView.getScreenLayout().getPokktVideoProgressBar().setVisibility(View.VISIBLE);
                adView.getScreenLayout().getPokktVideoProgressBar().setProgress(Integer.valueOf(value));
                break;
            case "pokkt_tag_clickthrough_button":
                adView.getScreenLayout().getPokktClickThroughView().setText(value);
                break;
            case "pokkt_tag_os_play_image":
                adView.getScreenLayout().getOSPlayButton().setPlayState(Integer.parseInt(value));
                break;
        }
    }

    /**
     * Fallback order is the SDK settings message, then the ad settings, then a built-in text
     * containing the ## placeholder that updateProgress replaces with seconds.
     */
    public final String getSkipTimerText() {

        String userMessage = SdkSettings.getInstance(context.getApplicationContext()).getSkipTimerMessage();
        if (!StringUtils.isNotEmpty(userMessage)) {
            userMessage = settings.getSkipTimerMessage();
        }
        if (!StringUtils.isNotEmpty(userMessage)) {
            userMessage = "You can skip video in ## seconds";
        }
        return userMessage;
    }

    /**
     * Uses the ad's reward text only when the ad has positive reward seconds. After that it falls
     * back to the SDK setting, then the ad settings, then a built-in text with the ## placeholder.
     */
    public final String getRewardMessage() {

        String userMessage = "";

        if (ad.getRewardSeconds() > 0) {
            userMessage = ad.getRewardText();
        }
        if (!StringUtils.isNotEmpty(userMessage)) {
            userMessage = SdkSettings.getInstance(context.getApplicationContext()).getIncentiveText();
        }
        if (!StringUtils.isNotEmpty(userMessage)) {
            userMessage = settings.getIncentiveMessage();
        }
        if (!StringUtils.isNotEmpty(userMessage)) {
            userMessage = "## seconds for your reward !";
        }
        return userMessage;
    }

    /**
     * Ignores the passed time and reads position and duration from the video view, and only while
     * it plays, so a paused player leaves countdowns and trackers where they are.
     */
    @Override
    public void onProgressUpdate(long currentTime) {

        if (adView.getPokktVideoView().isPlaying()) {
            int played = getCurrentPosition();
            int actualTime = getVideoDuration();
            updateProgress(played, actualTime);

            if (progressListener != null) {
                progressListener.onProgress(played);
            }
        }
    }


    /**
     * Lifts the block set by onAdHidden and resumes if the other checks allow it.
     */
    public void allowResume() {

        setResumeAllowed(true);
        tryResumePlayback();
    }

    /**
     * Blocks resume and pauses, so tryResumePlayback refuses until something sets the flag again,
     * such as allowResume.
     */
    @Override
    public void onAdHidden() {
        setResumeAllowed(false);
        pausePlayback();
    }

    @Override
    public void onAdShown() {

    }

    /**
     * Back closes strictly when the ad is already closed or the replay image is visible. Otherwise
     * it asks to skip once the skip time has passed, and does nothing before that. Example: a 5 s
     * skip time at 5200 ms calls requestSkip, while at 4800 ms back is ignored.
     */
    @Override
    public void onBackPressed() {

        if (ad.closed) {
            ad.skipped = true;
            closeAd(true, false);
        } else {
            if (adView.getScreenLayout().getImgViewReplay().getVisibility() == View.VISIBLE) {
                ad.skipped = true;
                closeAd(true, true);
            } else if (isSkippable() && ad.getSkipTime() >= 0 && getCurrentPosition() > 0 && getVideoDuration() > 0 &&
                    getCurrentPosition() >= (ad.getSkipTime() * 1000)) {
                requestSkip();
            }
        }
    }


    /**
     * A value below 100 counts as buffering: the spinner shows and the timer stops. Exactly 100
     * hides the spinner, shows progress and restarts the timer with the remaining time. Values
     * above 100 change nothing.
     */
    @Override
    public void onBufferUpdate(int buffer) {


        if (buffer < 100) {
            Logger.debug("Buffering Started");
            if (!ad.isNetworkAd()) {
                AdManager.getInstance().trackEvent("bufferStart", null);
            }
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (buffer == 100) {

            Logger.debug("Buffering End");
            if (!ad.isNetworkAd()) {
                AdManager.getInstance().trackEvent("bufferFinish", null);
            }
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
            setElementVisibility("pokkt_tag_video_progress_bar", View.VISIBLE);
            startTimer(getRemainingTime(), 3);

        }
    }

    /**
     * Same handling as onBufferUpdate, driven by the media player's buffering start and end codes
     * instead of a percentage.
     */
    @Override
    public void onInfo(int what) {

        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.debug("Buffering Started");
            if (!ad.isNetworkAd()) {
                AdManager.getInstance().trackEvent("bufferStart", null);
            }
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.VISIBLE);
            stopTimer();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

            Logger.debug("Buffering End");
            if (!ad.isNetworkAd()) {
                AdManager.getInstance().trackEvent("bufferFinish", null);
            }
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
            setElementVisibility("pokkt_tag_video_progress_bar", View.VISIBLE);
            startTimer(getRemainingTime(), 3);

        }
    }

    /**
     * Registers the player and subviews with the ad's verification resources. It then sends loaded
     * with the skip info, start with the duration and full volume, and a full-screen player state,
     * in that order.
     */
    public final void trackAdLoaded() {

        AdManager.getInstance().registerViews(adView.getPokktVideoView(), ad.getVerificationResources(), adView.getSubViews());

        HashMap<String, Object> map;
        map = new HashMap<String, Object>();
        map.put("is_skippable", isSkippable());
        map.put("skip_offset", ad.getSkipTime());
        AdManager.getInstance().trackEvent("loaded", map);

        map = new HashMap<String, Object>();
        map.put("duration", getVideoDuration());
        map.put("volume", 1);
        AdManager.getInstance().trackEvent("start", map);

        map = new HashMap<String, Object>();
        map.put("playerStateChange", "player_state_fullscreen");
        AdManager.getInstance().trackEvent("playerStateChange", map);
    }

    /**
     * On the first call only, it sends the impression, start, loaded, creative view and both
     * viewable impression events. For an ad not yet closed, it also runs the tag task when
     * parameters exist, notifies adCallBack and starts analytics.
     */
    public void onVideoStarted() {

        if (!started) {

            onTrackingEvent(TrackingEvent.VIDEO_EVENT_IMPRESSION);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_START);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_LOADED);

            onTrackingEvent(TrackingEvent.VIDEO_EVENT_CREATIVE_VIEW);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION);
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION);

            if (!ad.closed) {

                if (ad.getNielsenParams() != null) {
                    new NielsenTagTask(context.getApplicationContext(), ad.getNielsenParams()).executeSerially();
                }

                adCallBack.onAdStarted();
                if (!ad.isNetworkAd()) {
                    AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_START, getCurrentPosition());
                }
            }

        }
        // Streamed video hides its spinner once prepared. For a cached file,
        // refreshControlVisibility already hid it.
        if (!playingLocal) {
            Logger.debug("Prepared. Hide Buffering Dialog.");
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
            setElementVisibility("pokkt_tag_video_progress_bar", View.VISIBLE);
        }
        started = true;
    }

    /**
     * A completion after a player error closes the ad with no reward or complete event. Otherwise
     * full-screen ads are rewarded and the view suspended, then the timer stops and
     * onVideoComplete tracks COMPLETE.
     */
    @Override
    public void onCompletion() {

        if (adView.getPokktVideoView().errorOccurred) {
            closeAd(false, false);
            return;
        }
        if (!ad.isNetworkAd()) {
            AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_COMPLETE, getVideoDuration());
        }
        if (getConfig().isFullScreen) {
            gratifyUser();
            adView.getPokktVideoView().suspend();
        }
        if (!ad.isNetworkAd()) {
            AdManager.getInstance().trackEvent("complete", null);
        }
        stopTimer();
        onVideoComplete();
    }

    /**
     * Full-screen ads in video replay mode stay open, with the replay image and skip button shown
     * and the playback controls hidden. Every other completion calls closeAd with isMute true.
     */
    public void onVideoComplete() {

        onTrackingEvent(TrackingEvent.VIDEO_EVENT_COMPLETE);

        if (getConfig().isFullScreen) {
            if (ad.getReplayMode() == Ad.ReplayMode.REPLAY_MODE_VIDEO) {
                setElementVisibility("pokkt_tag_replay_image_view", View.VISIBLE);
                setElementVisibility("pokkt_tag_skip_button", View.VISIBLE);

                if (ad.isNetworkAd()) {
                    adView.getScreenLayout().getImgIcon360().setVisibility(View.GONE);
                }
                setElementVisibility("pokkt_tag_mute_button", View.GONE);
                setElementVisibility("pokkt_tag_trigger_info_button", View.GONE);

                setElementVisibility("pokkt_tag_skip_text", View.GONE);
                setElementVisibility("pokkt_tag_clickthrough_button", View.GONE);
                setElementVisibility("pokkt_tag_incent_text", View.GONE);
                setElementVisibility("pokkt_tag_extra_actions", View.GONE);
                setElementVisibility("pokkt_tag_video_progress_bar", View.GONE);
            } else {
                closeAd(false, true);
            }
        }
        if (!getConfig().isFullScreen) {

            closeAd(false, true);
        }
    }

    /**
     * Keeps the timer running for the rest of the video and hides the spinner. If that throws, it
     * switches the host activity to the end card, which requires context to be the ad activity.
     */
    @Override
    public void onVideoError() {

        try {
            startTimer(getVideoDuration() - getCurrentPosition(), 3);
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
        } catch (Throwable t) {
            Logger.logException(t);
            ((PokktAdActivity) context).showAdType(AdType.AD_TYPE_END_CARD, false, false);
        }
    }

    /**
     * Suspends the view and stops the timer before the shared error handling.
     */
    @Override
    public void onPlaybackError(String error) {

        adView.getPokktVideoView().suspend();
        stopTimer();
        handlePlaybackError();
    }

    /**
     * After the posted runnable has run, ad is null, so pausePlayback returns early and closeVideo
     * only calls back.
     */
    public void handlePlaybackError() {

        if (!playingLocal) {
            Logger.debug("Error. Hide Buffering Dialog.");
            setElementVisibility("pokkt_tag_buffer_progress_bar", View.GONE);
        }
        if (ad != null) {

            // The error report runs off the main thread, on its own reference to the ad, which is
            // cleared below. The rest is posted to the UI thread, which needs the context to be an
            // Activity.
            final Ad failedAd = ad;
            FileChecker.runAsync(new Runnable() {
                @Override
                public void run() {
                    FileChecker.reportError(context.getApplicationContext(), failedAd, failedAd.getErrorReason(), networkInfo);
                }
            });

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onTrackingEvent(TrackingEvent.VIDEO_EVENT_PLAY_ERROR);
                    if (getConfig().isFullScreen) {
                        closeAd(false, false);
                    }
                    adCallBack.onPlaybackFailed();
                    ad = null;
                }
            });
        }

    }

    /**
     * Full screen only. It hides the idle text, and when the feedback panel exists but is not
     * showing and the video is not playing, it records "1" for modes "1" and "2". Mode "2" also
     * tries to resume.
     */
    @Override
    public void onViewerReturned() {

        if (!getConfig().isFullScreen) {
            return;
        } else {
            setElementVisibility("pokkt_tag_device_idle", View.GONE);
        }
        if (adView != null && adView.getPokktFeedbackLayout() != null && !adView.getPokktFeedbackLayout().isShowing()) {
            if (!adView.getPokktVideoView().isPlaying()) {
                if (ad != null) {
                    if ("0".equals(ad.getRecordingMode())) {
                        Logger.debug("Started PlayBack No Recording No Action");
                    } else if ("1".equals(ad.getRecordingMode())) {
                        Logger.debug("Started PlayBack Only Recording");
                        recordPlaybackEvent("1");
                    } else if ("2".equals(ad.getRecordingMode())) {
                        Logger.debug("Started PlayBack Recording and Tacking Action");
                        recordPlaybackEvent("1");
                        setElementVisibility("pokkt_tag_device_idle", View.GONE);
                        tryResumePlayback();

                    }
                }
            }
        }
    }

    /**
     * Binds the click listeners and the play button's control. The callback receives the button's
     * state: 1 pauses and moves to 2, 2 resumes and moves to 1, and 3 starts playback and sets up
     * the controls. Taps while feedback is showing, and unknown states, are ignored.
     */
    public void bindControlListeners() {

        bindClickListeners();

        adView.getScreenLayout().getOSPlayButton().setPlaybackControl(new OsPlayButton.PlaybackControl() {

            @Override
            public void onStateChanged(int state) {

                if (adView.getPokktFeedbackLayout().isShowing())
                    return;

                switch (state) {
                    case 1:
                        adView.getPokktVideoView().pause();
                        adView.getScreenLayout().getOSPlayButton().setPlayState(2);
                        // Pausing returns here, so only resume and first start go on to
                        // handleClick below.
                        return;

                    case 2:
                        adView.getPokktVideoView().resume();
                        adView.getScreenLayout().getOSPlayButton().setPlayState(1);
                        break;

                    case 3:

                        adView.getPokktVideoView().beginPlayback();

                        if (StringUtils.isNotEmpty(ad.getClickUrl())) {
                            setElementVisibility("pokkt_tag_clickthrough_button", View.VISIBLE);
                        }
                        // Same mute-mode rules as refreshControlVisibility, but reading the
                        // allow-mute flag from the SDK's own settings.
                        switch (SdkSettings.getInstance(context).getMuteMode()) {

                            case -1:
                                setElementVisibility("pokkt_tag_mute_button", View.GONE);
                                break;
                            case 0:
                                setElementVisibility("pokkt_tag_mute_button", (AdSdk.getInstance().getSettings().getShouldAllowMute() ? View.VISIBLE : View.GONE));
                                break;
                            case 1:
                                setElementVisibility("pokkt_tag_mute_button", View.VISIBLE);
                                break;
                        }

                        if (networkInfo.isActiveState() && StringUtils.isNotEmpty(SdkSettings.getInstance(context).getBrandingText()))
                            setElementVisibility("pokkt_tag_branding_button", View.VISIBLE);
                        else {
                            setElementVisibility("pokkt_tag_branding_button", View.GONE);
                        }

                        setElementVisibility("pokkt_tag_video_progress_bar", View.VISIBLE);
                        setElementVisibility("pokkt_tag_tv_total_duration", View.VISIBLE);
                        adView.getScreenLayout().setBackgroundColor(Color.TRANSPARENT);

                        if (isFeedbackEnabled()) {
                            setElementVisibility("pokkt_tag_trigger_info_button", View.VISIBLE);
                        } else
                            setElementVisibility("pokkt_tag_trigger_info_button", View.GONE);

                        // After the first start, the button is set to state 1 and the campaign is
                        // marked closed, which resets quartiles and stops further tracking for
                        // this ad.
                        adView.getScreenLayout().getOSPlayButton().setPlayState(1);
                        markCampaignClosed();
                        break;

                    default:
                        return;
                }

                // The button is then passed to handleClick, which dispatches on its tag like the
                // other views.
                handleClick(adView.getScreenLayout().getOSPlayButton());
            }
        });
    }


    /**
     * Passes the position in seconds as text. Example: 12345 ms gives "12.345". A submission the
     * form accepts counts as a skip: SKIP is tracked, the pop-up hidden and the ad closed.
     */
    public void submitFeedback(String email, String category, String review, int position) {
        try {
            if (adView.getPokktFeedbackLayout().form.submit(context, email, category, review, ad, String.valueOf((float) (position * 0.001)))) {

                onTrackingEvent(TrackingEvent.VIDEO_EVENT_SKIP);
                if (!ad.isNetworkAd()) {
                    AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_SKIPPED, position);
                }

                setElementVisibility("pokkt_tag_info_pop_up", View.GONE);

                ad.skipped = true;
                closeAd(false, false);

            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }


    /**
     * Checks run in order. A preparing video closes at once. A non-rewarded config skips without
     * asking. An already closed ad just closes. An unskippable ad is ignored. A rewarded,
     * skippable ad then asks for confirmation when shouldShowSkipConfirm says so, and otherwise
     * skips.
     */
    public void requestSkip() {

        if (isVideoPreparing()) {
            ad.skipped = true;
            closeAd(false, true);
            return;
        }
        if (!getConfig().isRewarded) {

            ad.skipped = true;
            onTrackingEvent(TrackingEvent.VIDEO_EVENT_SKIP);

            if (!ad.isNetworkAd()) {
                AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
                AdManager.getInstance().trackEvent("skipped", null);
            }
            closeAd(false, false);
            return;
        }

        if (ad.closed) {
            ad.skipped = true;
            closeAd(false, false);
            return;
        }

        if (!isSkippable()) {
            Logger.debug("Ad cannot be skipped");
            return;
        }

        if (shouldShowSkipConfirm()) {

            // Network ads have to be presented by NetworkVideoAdPresenter, since this cast throws
            // otherwise.
            if (ad.isNetworkAd()) {
                ((NetworkVideoAdPresenter) this).suspendForSkipConfirm();
            } else {
                pausePlayback();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The message and each button label fall back from the SDK settings to the ad settings
            // to a built-in text.
            String confirmMessage = SdkSettings.getInstance(context.getApplicationContext()).getSkipConfirmMessage();
            if (!FileChecker.isValid(confirmMessage)) {
                confirmMessage = settings.getSkipConfirmMessage();
                if (!FileChecker.isValid(confirmMessage)) {
                    confirmMessage = "Skipping this ad will earn you NO rewards. Are you sure?";
                }
            }
            builder.setMessage(confirmMessage);

            String yes = SdkSettings.getInstance(context.getApplicationContext()).getSkipConfirmYesLabel();
            if (!FileChecker.isValid(yes)) {
                yes = settings.getSkipConfirmYesLabel();
                if (!FileChecker.isValid(yes)) {
                    yes = "Yes";
                }
            }
            String no = SdkSettings.getInstance(context.getApplicationContext()).getSkipConfirmNoLabel();
            if (!FileChecker.isValid(no)) {
                no = settings.getSkipConfirmNoLabel();
                if (!FileChecker.isValid(no)) {
                    no = "No";
                }
            }
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Logger.debug("video skip confirmed!");
                    onTrackingEvent(TrackingEvent.VIDEO_EVENT_SKIP);

                    if (!ad.isNetworkAd()) {
                        AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
                        AdManager.getInstance().trackEvent("skipped", null);
                    }
                    skipDialog.dismiss();
                    ad.skipped = true;
                    closeAd(false, false);
                }
            });

            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelSkip(dialog);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelSkip(dialog);
                }
            });
            // The builder's dismiss listener is available from API 17. On older versions only No
            // and cancel reach cancelSkip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelSkip(dialog);
                    }
                });
            }

            // Touching outside does not close the dialog. For network ads resume is blocked
            // instead of pausing, and cancelSkip lifts the block.
            skipDialog = builder.create();

            skipDialog.setCanceledOnTouchOutside(false);

            if (ad.isNetworkAd()) {
                setResumeAllowed(false);
            } else {
                pausePlayback();
            }
            skipDialog.show();
        } else {

            onTrackingEvent(TrackingEvent.VIDEO_EVENT_SKIP);
            if (!ad.isNetworkAd()) {
                AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_SKIPPED, getCurrentPosition());
            }
            closeAd(false, false);
        }
    }


    /**
     * Example for mode 1: with reward text set, 10 reward seconds and position 7000 ms, 7 < 10
     * asks for confirmation, and at 10000 ms it does not. Without reward text or reward seconds,
     * mode 1 always asks. In the default mode, reaching the reward time also ends confirmation.
     * Any exception answers false.
     */
    public final boolean shouldShowSkipConfirm() {

        try {
            int skipMode = SdkSettings.getInstance(context.getApplicationContext()).getSkipMode();

            // skip mode: -1 never confirms, 1 confirms until the reward time is reached,
            // anything else follows the ad settings
            switch (skipMode) {

                case 1:
                    return !FileChecker.isValid(ad.getRewardText()) || ad.getRewardSeconds() <= 0
                            || (getCurrentPosition() / 1000) < ad.getRewardSeconds();

                case -1:
                    return false;

                default:
                    if (FileChecker.isValid(ad.getRewardText()) && ad.getRewardSeconds() > 0) {

                        if ((getCurrentPosition() / 1000) >= ad.getRewardSeconds())
                            return false;
                    }
                    return getConfig().isRewarded && settings.getShouldSkipConfirm();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
        return false;
    }


    public boolean isVideoPreparing() {
        return adView.getPokktVideoView().isPreparing();
    }


    /**
     * Returns 0 when the ad view has not been created yet.
     */
    public int getPlayButtonState() {
        return adView != null ? adView.getScreenLayout().getOSPlayButton().getState() : 0;
    }


    /**
     * Player resume callback. Non-network ads send the verification and analytics events, and an
     * inline play button is kept in state 1 while playing.
     */
    @Override
    public void onResume() {

        if (!ad.isNetworkAd()) {
            AdManager.getInstance().trackEvent("resume", null);
            AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_PLAYING, getCurrentPosition());
        }
        if (!getConfig().isFullScreen) {
            adView.getScreenLayout().getOSPlayButton().setPlayState(1);
        }

    }

    /**
     * Player pause callback. It mirrors onResume with state 2 and also stops the timer.
     */
    @Override
    public void onPause() {

        if (!ad.isNetworkAd()) {
            AdManager.getInstance().trackEvent("pause", null);
            AdTracking.getInstance().getTracker().track(context, AdEvent.AD_EVT_PAUSED, getCurrentPosition());
        }
        if (!getConfig().isFullScreen) {
            adView.getScreenLayout().getOSPlayButton().setPlayState(2);
        }

        stopTimer();
    }

    /**
     * Detaches the registry's current playback, stops orientation updates, suspends the video for
     * non-network ads and resets verification.
     */
    public void suspendPlayback() {

        if (PlaybackRegistry.current != null) {
            PlaybackRegistry.current.detach();
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (ad != null && !ad.isNetworkAd()) {
            adView.getPokktVideoView().suspend();
        }

        AdManager.getInstance().reset();
    }

    /**
     * Runs when the player is ready. Non-network ads send loaded and ready events. The view takes
     * the video's width-to-height ratio, so 1280 by 720 gives about 1.78. Resume is attempted,
     * this presenter is attached to the registry's current playback, and onVideoStarted runs. The
     * progress bar maximum becomes the duration, so the millisecond positions from updateProgress
     * fill it.
     */
    @Override
    public void onPrepared(MediaPlayer player) {

        if (!ad.isNetworkAd()) {
            trackAdLoaded();
            AdTracking.getInstance().getTracker().trackReady(context, adView, getAdType(), player.getDuration());
        }

        adView.setAspectRatio(((float) player.getVideoWidth() / (float) player.getVideoHeight()), false);

        tryResumePlayback();

        if (listener != null && PlaybackRegistry.current != null) {
            PlaybackRegistry.current.attach(listener);
        }

        onVideoStarted();
        adView.getScreenLayout().getPokktVideoProgressBar().setMax(getVideoDuration());
        onVideoStartedFor(player);
    }

    /**
     * Fires every tracker listed under the event's label, and does nothing once the ad is closed
     * or before the trackers are loaded. For CLOSE, a URL containing [VIDEO_PLAYBACK_STATUS] gets
     * the playback log as it stands, trailing comma included, and the filter keeps the changed
     * URL. Example: a log of "1,0," replaces the placeholder with "1,0,".
     */
    @Override
    public void onTrackingEvent(TrackingEvent event) {

        if (ad.closed) {
            return;
        }

        if (trackers == null) {
            return;
        }

        List<CpiFilter> filterList = trackers.get(event.getLabel());
        if (filterList == null || filterList.isEmpty()) {
            return;
        }
        List<CpiFilter> toTrack = null;

        if (event == TrackingEvent.VIDEO_EVENT_CLOSE) {
            toTrack = filterList;
            for (int i = 0; i < toTrack.size(); ++i) {
                CpiFilter filter = toTrack.get(i);
                if (filter != null && FileChecker.isValid(filter.getUrl())) {
                    String url = filter.getUrl().trim();
                    if (url.contains("[VIDEO_PLAYBACK_STATUS]")) {
                        filter.setUrl(url.replace("[VIDEO_PLAYBACK_STATUS]", playbackStatusLog));
                        toTrack.set(i, filter);
                    }
                }
            }
        } else {
            toTrack = filterList;
        }

        trackActions(toTrack);
    }

    /**
     * Forwards display rotation changes to the registry's current playback. lastRotation starts at
     * -1, which no display rotation constant equals, so the first known orientation is always
     * forwarded and after that only changes are.
     */
    public class OrientationListener extends OrientationEventListener {

        public int lastRotation = -1;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {

            if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            // The sensor angle only triggers a check. The value forwarded is the display's
            // rotation constant, so tilts that leave the rotation unchanged send nothing.
            int currentRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

            if (currentRotation != lastRotation) {
                lastRotation = currentRotation;
                if (PlaybackRegistry.current != null) {
                    PlaybackRegistry.current.onRotation(currentRotation);
                }
            }
        }
    }


}
