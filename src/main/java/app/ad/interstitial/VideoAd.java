package app.ad.interstitial;

import android.content.Context;

import app.ad.listener.AdListener;
import app.campaign.CampaignConfig;
import app.model.ad.Ad;
import com.pokkt.sdk.AdConfig;

/**
 * Base of the presenters whose creative runs in the MRAID view controller.
 */
public abstract class VideoAd extends AdBase implements AdListener {

    public AdViewListener listener;
    public MraidViewController mraidController;

    public VideoAd(Context context, AdViewListener listener, Ad ad, CampaignConfig networkInfo, AdConfig config) {
        super(context, ad, networkInfo, config);
        this.listener = listener;
    }

    /** The ad has run its course; by default it just closes. */
    public void onAdFinished() {
        listener.onAdClosed(false, false);
    }

    /** The creative was dismissed: finish the ad. */
    @Override
    public void onAdDismissed() {
        onAdFinished();
    }
}
