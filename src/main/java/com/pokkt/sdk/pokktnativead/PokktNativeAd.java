package com.pokkt.sdk.pokktnativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.AdSdk;
import app.ad.interstitial.AdViewListener;
import app.ad.interstitial.VideoAdPresenter;
import app.campaign.CampaignConfig;
import app.model.ad.Ad;
import app.sdk.core.analytics.video.AdTracking;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.PokktAdActivity;

/**
 * A native (inline) video ad handed to NativeAdsDelegate.adReady. getMediaView gives the player
 * view, which waits on its play button; the end of the ad reaches NativeAdsDelegate.adClosed.
 */
public class PokktNativeAd implements AdViewListener {

    public Ad ad;
    public AdConfig config;
    public CampaignConfig networkInfo;
    public VideoAdPresenter presenter;
    public View mediaView;
    public boolean started, closed;

    public PokktNativeAd(Ad ad, AdConfig config, CampaignConfig networkInfo) {
        this.ad = ad;
        this.config = config;
        this.networkInfo = networkInfo;
    }

    public AdConfig getAdConfig() {
        return config;
    }

    /** The inline player; built once, later calls move the same view to the new parent. */
    public View getMediaView(Context context) {
        if (mediaView != null) {
            if (mediaView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            return mediaView;
        }
        config.isFullScreen = false;
        presenter = new VideoAdPresenter(context, ad, networkInfo, config);
        mediaView = PokktAdActivity.setUpVideo(presenter, this);
        return mediaView;
    }

    /**
     * Stops the player and frees it; the view leaves its parent, the ad the cache, and its
     * analytics session goes out.
     */
    public void destroy() {
        AdSdk.getInstance().removeCachedAd(config);
        if (presenter != null) {
            presenter.stopTimer();
            presenter.suspendPlayback();
            presenter.adView.getPokktVideoView().suspend();
            presenter = null;
        }
        AdTracking.getInstance().getSession().flush();
        if (mediaView != null && mediaView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        }
        mediaView = null;
    }

    @Override
    public void onAdClosed(boolean first, boolean second) {
        if (!closed) {
            closed = true;
            AdTracking.getInstance().getSession().flush();
            AdSdk.getInstance().notifyAdClosed(config, networkInfo, AdSdk.getInstance().getTracker().gratified.contains(config));
        }
    }

    @Override
    public void onContentLoaded() {
    }

    @Override
    public void onAdStarted() {
        if (!started) {
            started = true;
            AdSdk.getInstance().getTracker().trackImpression(config, networkInfo);
        }
    }

    @Override
    public void onPlaybackFailed() {
        if (!closed) {
            closed = true;
            AdSdk.getInstance().onAdFailed(config, "video playback failed", networkInfo);
        }
    }
}
