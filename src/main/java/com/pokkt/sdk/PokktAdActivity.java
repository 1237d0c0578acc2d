package com.pokkt.sdk;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.AdSdk;
import app.ad.interstitial.AdBase;
import app.ad.interstitial.AdViewListener;
import app.ad.interstitial.InterstitialAd2;
import app.ad.interstitial.NetworkVideoAdPresenter;
import app.ad.interstitial.VideoAdPresenter;
import app.ad.interstitial.VpaidAd;
import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.model.ad.Ad;
import app.sdk.core.analytics.video.AdTracking;
import app.sdk.core.playback.PlaybackEvents;
import app.sdk.core.player.PlaybackRegistry;
import app.sdk.core.player.ViewerPresencePlayer;
import app.sdk.core.tracking.AdType;

/**
 * Shows one full-screen ad. Reads the extras "AD_CAMPAIGN" (Ad), "AD_CONFIG" (AdConfig) and
 * "AD_NETWORK_INFO" (CampaignConfig), picks the presenter by the ad's kind (VPAID, HTML, network
 * video, video), forwards the lifecycle to it and reports the ad's start and close to AdSdk. A
 * video ad that records the viewer's presence gets the front camera's ViewerPresencePlayer.
 */
public class PokktAdActivity extends Activity implements AdViewListener {

    /** Set by the host to show an HTML ad as a full-screen alert. */
    public boolean fullScreenAlert;
    /** The activity has been paused at least once while showing the ad. */
    public boolean wasInterrupted;
    /** Playback waits for a tap on the play button (set by a host after an interruption). */
    public boolean awaitingPlay;

    public Ad ad;
    public AdConfig config;
    public CampaignConfig networkInfo;
    public AdBase presenter;
    /** The ad was shown (impression reported); reported: its end was told to AdSdk. */
    public boolean started, reported;
    public boolean soundOn = true;

    /**
     * Wires a video presenter to its listener and builds its view. A full-screen video starts
     * playing; an inline one waits on its play button.
     */
    public static View setUpVideo(VideoAdPresenter presenter, AdViewListener listener) {
        presenter.attachCallback(listener);
        View view = presenter.createView();
        presenter.attachVideoView();
        presenter.bindControlListeners();
        presenter.updateBrandingButton();
        if (presenter.getConfig().isFullScreen) {
            presenter.startPlayback();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        show(getIntent());
    }

    /** A replay (VideoAdPresenter.relaunchAd) arrives here: the ad runs again in this activity. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        release();
        reported = false;
        show(intent);
    }

    public void show(Intent intent) {
        ad = (Ad) intent.getSerializableExtra("AD_CAMPAIGN");
        config = (AdConfig) intent.getSerializableExtra("AD_CONFIG");
        networkInfo = (CampaignConfig) intent.getSerializableExtra("AD_NETWORK_INFO");
        if (ad == null || config == null) {
            Logger.error("PokktAdActivity started without an ad");
            onPlaybackFailed();
            return;
        }
        try {
            if (ad.isVpaid()) {
                presenter = new VpaidAd(this, this, ad, networkInfo, config);
            } else if (ad.isHtml()) {
                presenter = new InterstitialAd2(this, this, ad, networkInfo, config);
            } else if (ad.isNetworkAd()) {
                presenter = new NetworkVideoAdPresenter(this, ad, networkInfo, config);
            } else {
                presenter = new VideoAdPresenter(this, ad, networkInfo, config);
            }
            if (presenter instanceof VideoAdPresenter) {
                if (config.isFullScreen && ("1".equals(ad.getRecordingMode()) || "2".equals(ad.getRecordingMode()))) {
                    PlaybackRegistry.current = ViewerPresencePlayer.create(this);
                }
                setContentView(setUpVideo((VideoAdPresenter) presenter, this));
                return;
            }
            setContentView(presenter.createView());
            presenter.loadContent();
        } catch (Exception e) {
            Logger.errorWithException("error showing ad", e);
            onPlaybackFailed();
        }
    }

    /** End card: this SDK has no end-card creative, so the video just closes. */
    public void showAdType(AdType type, boolean strict, boolean isMute) {
        Logger.debug("show " + type);
        if (presenter instanceof VideoAdPresenter) {
            ((VideoAdPresenter) presenter).closeAd(strict, isMute);
        } else {
            onAdClosed(strict, isMute);
        }
    }

    @Override
    public void onAdStarted() {
        if (!started) {
            started = true;
            AdSdk.getInstance().getTracker().trackImpression(config, networkInfo);
        }
    }

    @Override
    public void onContentLoaded() {
        onAdStarted();
    }

    /**
     * Reports the close (or, for an ad never shown, the failure) once, stops the presenter so
     * nothing plays or tracks after the close, and finishes.
     */
    @Override
    public void onAdClosed(boolean first, boolean second) {
        if (!reported) {
            reported = true;
            if (presenter instanceof VideoAdPresenter) {
                AdTracking.getInstance().getSession().flush();
            }
            if (started) {
                boolean gratified = AdSdk.getInstance().getTracker().gratified.contains(config);
                AdSdk.getInstance().notifyAdClosed(config, networkInfo, gratified);
            } else {
                AdSdk.getInstance().onAdFailed(config, "ad could not be shown", networkInfo);
            }
        }
        release();
        finish();
    }

    @Override
    public void onPlaybackFailed() {
        if (!reported && config != null) {
            reported = true;
            AdSdk.getInstance().onAdFailed(config, "video playback failed", networkInfo);
        }
        release();
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onHostResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        wasInterrupted = true;
        if (presenter != null) {
            presenter.onHostPaused();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    /** Back is the presenter's to handle (skip or close); it never just leaves the ad. */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        } else {
            finish();
        }
    }

    /** The volume keys mute or unmute the video when the media volume reaches or leaves 0. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (presenter instanceof PlaybackEvents && (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            boolean on = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
            if (on != soundOn) {
                soundOn = on;
                ((PlaybackEvents) presenter).onVolumeChanged(on);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void release() {
        if (presenter == null) {
            return;
        }
        presenter.stopTimer();
        if (presenter instanceof VideoAdPresenter) {
            VideoAdPresenter video = (VideoAdPresenter) presenter;
            video.suspendPlayback();
            PlaybackRegistry.current = null;
            if (video.adView != null) {
                video.adView.getPokktVideoView().suspend();
            }
        }
        presenter = null;
    }
}
