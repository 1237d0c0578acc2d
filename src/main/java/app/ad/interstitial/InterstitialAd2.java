/*
 * Shows an HTML interstitial inside a web-view layout built by MraidViewController, which reports
 * load, click, countdown and close events back to this class as its event listener. createView
 * must run before loadContent, because loadContent and every callback use the controller and
 * layout it stores. For rewarded ads with a skip time, onAdLoaded hides the close button and
 * starts a countdown. Either the end of that countdown or the page's gratify call sets the
 * gratified flag, and onAdFinished reports the reward only when that flag is set and a
 * gratification tracker exists. Every close path ends in closeAd, which the ad's closed flag
 * limits to one run.
 */
package app.ad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import app.AdSdk;
import app.ad.core.util.UrlUtils;
import app.campaign.CampaignConfig;
import app.data.SdkSettings;
import app.model.ad.Ad;
import app.tracking.TrackingEvent;
import app.logging.Logger;
import app.util.StringUtils;
import app.ad.verification.AdManager;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.PokktAdActivity;
import com.pokkt.sdk.userinterface.view.layout.PokktMRAIDViewLayout;

/**
 * 
 * Interstitial ad layer, view is managed by the MRAID view controller
 *
 */
public class InterstitialAd2 extends VideoAd {


    /**
     * Layout returned by the controller in createView. It is null until createView runs, and
     * onAdLoaded, the countdown callbacks and the verification session all read it.
     */
    public PokktMRAIDViewLayout layout;

    /**
     * Two places flip this to true: onCountdownFinished and the page's gratifyInterstitial call,
     * the latter only for rewarded ads.
     */
    public boolean gratified = false; // set when the user is to be gratified on close

    public InterstitialAd2(Context context, AdViewListener callback, Ad ad, CampaignConfig networkInfo,
                           AdConfig config) {

        super(context, callback, ad, networkInfo, config);
        // Replaces the config handed to super with the ad's own config, so the isRewarded and
        // isFullScreen checks below follow the ad's settings.
        this.config = this.ad.getConfig();
    }

    @Override
    public View createView() {

        // load the interstitial view take fullscreen screen flag into consideration
        if (!(context instanceof PokktAdActivity && ((PokktAdActivity) context).fullScreenAlert)) {
            mraidController = new MraidViewController(context, config.isFullScreen,
                    2);
        } else {

            // The alert id is the ad id with "_1" appended, so ad id "abc" gives "abc_1".
            String alertResourceId = ad.getAdId() + "_1";
            mraidController = new MraidViewController(context, true,
                    true, alertResourceId, 2);
        }

        // Registering this object as listener routes the controller's load, show, click and
        // dismiss events back into this class.
        mraidController.setEventListener(this);
        layout = (PokktMRAIDViewLayout) mraidController.getView();
        return layout;
    }

    @Override
    public AdBase.JsBridge createJsBridge() {

        return new InterstitialBridge(context);
    }

    @Override
    public void loadContent() {
        String html = ad.getHtml(context);
        // A value that checks as a URL is fetched first, using the URL itself as base when the ad
        // gives no base URL. Any other value is treated as markup and shown at once.
        if (UrlUtils.isValidUrl(html)) {
            // the ad names a remote page: fetch it first
            mraidController.loadHtml(html, StringUtils.isNotEmpty(ad.getBaseUrl()) ? ad.getBaseUrl() : html, this);
        } else {
            mraidController.show(html, ad.getBaseUrl(), this);
        }
    }

    @Override
    public void onAdFinished() {
        // The reward is reported only when gratified is set and the ad is not yet closed. closeAd
        // runs in every case, without the close-button flag.
        if (gratified && !ad.closed) {
            if (StringUtils.hasTracker(TrackingEvent.VIDEO_EVENT_GRATIFICATION, ad)) {
                Logger.info("finally, Interstitial vc is " + ad.getVirtualCurrency() + "! notify user...");
                trackEvent(TrackingEvent.VIDEO_EVENT_GRATIFICATION);
                AdSdk.getInstance().getTracker().trackGratification(config, networkInfo, ad.getVirtualCurrency());
                ad.setGratified(true);
            } else {
                Logger.info("Not gratifying to user as there is no tracker. vc is " + ad.getVirtualCurrency());
            }
        }
        closeAd(false);
    }

    /**
     * On-Demand/Auto show {@link Ad}
     */
    @Override
    public void onAdLoaded() {
        listener.onContentLoaded();

        // Only rewarded ads with a positive skip time get a countdown, and the close button stays
        // hidden until onCountdownFinished shows it. For example, a skip time of 5 with the
        // default message shows "You can skip ad in 5 seconds" and starts a 5000 ms timer.
        if (config.isRewarded && ad.getSkipTime() > 0) {
            layout.closeButton.setVisibility(View.GONE);

            String skipText=getSkipText();

            if(skipText.contains("##"))
                skipText= skipText.replace("##", Long.toString(ad.getSkipTime()));

            layout.countdownText.setText(skipText);
            layout.countdownText.setVisibility(View.VISIBLE);
            startTimer(getAd().getSkipTime() * 1000, 2);
        }

        // The verification session covers the web view and its sub views. The ad's verification
        // resources are passed only when that list is non-null and non-empty.
        if (ad.getVerificationResources() != null && ad.getVerificationResources().size() > 0) {
            AdManager.getInstance().startSession(layout.webView,
                    ad.getVerificationResources(), layout.getSubViews());
        } else {
            AdManager.getInstance().startSession(layout.webView,
                    layout.getSubViews());
        }

        trackEvent(TrackingEvent.VIDEO_EVENT_CREATIVE_VIEW);
    }

    
    @Override
    public void onAdClicked() {

        trackEvent(TrackingEvent.VIDEO_EVENT_VIEW_CLICK);
        AdSdk.getInstance().getTracker().trackClick(getConfig(), networkInfo);
    }

    @Override
    public void onAdShown() {
    }
    
    @Override
    public void onCountdownFinished() {
        // Reaching the end of the skip countdown counts as earning the reward, so a later close
        // reports gratification.
        gratified=true;
        layout.countdownText.setVisibility(View.GONE);
        layout.closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Close the {@link
     * Ad}
     */
    @Override
    public void onCloseClicked() {
        closeAd(true);
    }

    /**
     * JavaScript bridge exposed to the interstitial creative
     */
    public class InterstitialBridge implements AdBase.JsBridge {

        public InterstitialBridge(Context context) {

        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.info(" PokktInterstitialActivity gratify");
            if (getConfig().isRewarded) {
                Logger.info("Interstitial is incentivised!");
                gratified=true;
            } else {
                Logger.info("Interstitial is not incentivised!");
            }
            mraidController.resume();
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.info(" PokktInterstitialActivity Closed");

            mraidController.resume();
            // onAdFinished is posted to the main looper because JavaScript interface methods run
            // on a web-view background thread, and closing touches views and listeners.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onAdFinished();
                }
            });

        }
    }

        /**
         * The ad's closed flag makes repeat calls return at once. A first call ends the
         * verification session, then tracks the close, notifies the listener whether the close
         * button was used, and resumes the layout. In full-screen mode those three steps are
         * queued on the activity's UI thread. Sensors and the connectivity receiver are removed
         * immediately in both modes.
         */
        public void closeAd(final boolean closeClicked) {
        if (ad.closed) {
            return; // closed already (close button and page may both ask)
        }
        ad.closed = true;
        AdManager.getInstance().endSession();
        if (!(config.isFullScreen)) {
            trackEvent(TrackingEvent.VIDEO_EVENT_CLOSE);
            listener.onAdClosed(closeClicked, true);
            mraidController.resume();
        } else {
            ((PokktAdActivity) context)
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trackEvent(TrackingEvent.VIDEO_EVENT_CLOSE);
                            listener.onAdClosed(closeClicked, true);
                            mraidController.resume();

                        }
                    });
        }
        mraidController.removeSensors();

    }

    /**
     * Reads the skip message from SDK settings and falls back to a built-in message when the
     * setting is empty. A "##" in the text marks where the seconds go.
     */
    public String getSkipText() {

        String skipText = SdkSettings.getInstance(context.getApplicationContext())
                .getSkipTimerMessage();
        if (!StringUtils.isNotEmpty(skipText)) {

            skipText="You can skip ad in ## seconds";

        }
        return skipText;
    }

    @Override
    public void onCountdownTick(long millsUntilFinish) {

        String skipText=getSkipText();

        // Remaining milliseconds are rounded up to whole seconds. For example, 4001 ms shows 5 and
        // 4000 ms shows 4, so the text never reads 0 while time remains.
        if(skipText.contains("##"))
            skipText= skipText.replace("##", Long.toString((millsUntilFinish + 999) / 1000));

        layout.countdownText.setText(skipText);
        layout.countdownText.setVisibility(View.VISIBLE);
    }
}
