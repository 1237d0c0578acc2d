package app.ad.interstitial;

import android.content.Context;

import app.campaign.CampaignConfig;
import app.model.ad.Ad;
import com.pokkt.sdk.AdConfig;

/**
 * Plays a network (mediated) video ad: no viewability or session tracking, and playback is held
 * by blocking resume rather than by a tracked pause.
 */
public class NetworkVideoAdPresenter extends VideoAdPresenter {

    public NetworkVideoAdPresenter(Context context, Ad ad, CampaignConfig networkInfo, AdConfig config) {
        super(context, ad, networkInfo, config);
    }

    /** Holds the video while the skip dialog is open; cancelSkip lifts the block. */
    public void suspendForSkipConfirm() {
        setResumeAllowed(false);
        adView.getPokktVideoView().pause();
    }
}
