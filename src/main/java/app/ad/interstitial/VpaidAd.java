/*
 * Shows a VPAID creative in a VpaidView whose web view gets a JavaScript bridge named Android,
 * through which the page reports the reward and the close. createView must run first, because
 * loadContent, feedback and close all use the view it stores. loadContent passes the ad's content
 * through AdManager.injectScript, loads it with or without a base URL, sets up feedback and tells
 * the callback the content is ready. Every close route goes through close, which runs once per ad
 * and ends the verification session. One second later, on the main thread, it releases the
 * controls, flushes tracking, notifies the callback, tracks the close and tells the web view it
 * closed.
 */
package app.ad.interstitial;

import app.AdSdk;
import app.campaign.CampaignConfig;
import app.model.ad.Ad;
import app.tracking.TrackingEvent;
import app.logging.Logger;
import app.sdk.core.analytics.video.AdTracking;
import app.sdk.core.ui.view.layout.VpaidControls;
import app.ad.core.ui.view.vpaid.VpaidView;
import app.ad.core.ui.view.vpaid.web.VpaidWebView;
import app.util.StringUtils;
import app.ad.core.util.UrlUtils;
import app.ad.verification.AdManager;
import com.pokkt.sdk.AdConfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

public class VpaidAd extends AdBase {

	/**
	 * Set in createView, with this object as its presenter.
	 */
	public VpaidView mRichMediaAdView;
	public Context mContext;
	public AdViewListener mCallback;
	/**
	 * Lets reportClosed notify the web view of closing at most once.
	 */
	public boolean mDidReportClosed;

	public VpaidAd(
			Context context,
			AdViewListener callback,
			Ad adObject,
			CampaignConfig networkInfo,
			AdConfig config) {
		super(context, adObject, networkInfo, config);
		mContext = context;
		mCallback = callback;
		// Uses the ad's own config instead of the one passed to super, so the rewarded check in
		// the bridge follows the ad.
		this.config = ad.getConfig();
	}

	@Override
	public View createView() {
		// create the VPAID view and expose the JavaScript bridge to it

		mRichMediaAdView = new VpaidView( mContext,ad);
		mRichMediaAdView.presenter = this;
		// The page reaches RichMediaJsBridge through the name Android registered here.
		// createJsBridge returns null and plays no part in this.
		mRichMediaAdView.getWebViewVPAID().addJavascriptInterface(new RichMediaJsBridge(mContext),
				"Android");

		return mRichMediaAdView;
	}

	@Override
	public AdBase.JsBridge createJsBridge() {
		return null;
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onCountdownFinished() {
	}

	public void finishAd() {
		// Notifies the web view of closing only if it still exists, and reportClosed ignores
		// repeat calls.
		if(mRichMediaAdView.getWebViewVPAID()!=null)
		reportClosed(mRichMediaAdView.getWebViewVPAID());

	}

	public void setupFeedback() {
		mRichMediaAdView.controls.setupFeedbackListener(
				new VpaidControls.FeedbackListener() {

					@Override
					public void onFeedbackOpened() {

						// Opening feedback reports closing to the page without closing the ad
						// itself.
						reportClosed(mRichMediaAdView.controls.webView);

					}

					@Override
					public void onFeedbackAction(String email, String category,
										 String review) {
						try {
							// A successful submit closes the ad with completionShown and
							// aboutClicked both false. A false result keeps it open, and any
							// throwable is logged.
							if (mRichMediaAdView.controls.form.submit(mContext, email, category, review, ad,
									"0")) {
								close(false, false);
							}
						} catch (Throwable e) {
							Logger.logException(e);
						}
					}

					@Override
					public void onAboutClicked(boolean aboutClicked) {
					}
				});
	}

	@Override
	public void onViewClicked(View v) {
		// Routes by view tag: the info button goes to the controls, the skip button closes the ad,
		// and any other tag is ignored.
		switch ((String) v.getTag()) {
		case "pokkt_tag_trigger_info_button":
			mRichMediaAdView.controls.handleClick(v);
			break;
		case "pokkt_tag_skip_button":
			close(false, false);
			break;
		default:
			break;
		}

	}

   public void hideProgress(boolean isFullScreen)
   {
	   mRichMediaAdView.getProgressBar().setVisibility(View.GONE);

   }

	@Override
	public void onCloseClicked() {
		// The close button passes completionShown true and aboutClicked false to the callback.
		close(true,false);
	}

	@Override
	public void loadContent() {

		// The play-button event is tracked as soon as content loading starts.
		trackEvent(TrackingEvent.VIDEO_EVENT_PLAY_BUTTON_CLICK);

		String html= AdManager.getInstance().injectScript(ad.getContentPath(mContext));

		// The ad's base URL is used only if it is a valid URL. Otherwise the markup loads with a
		// null base.
		if(UrlUtils.isValidUrl(ad.getBaseUrl())) {
			loadHtmlWithBaseUrl(ad.getBaseUrl(),html);
		}
		else
		{
			loadHtmlData(html);
		}
		if(isFeedbackEnabled()) {
			setupFeedback();
			mRichMediaAdView.controls.setElementVisibility("pokkt_tag_trigger_info_button", View.VISIBLE);
		} else {
			mRichMediaAdView.controls.setElementVisibility("pokkt_tag_trigger_info_button", View.GONE);
		}

		// The callback hears that content loaded right after the load call is issued, not when the
		// page finishes rendering.
		mCallback.onContentLoaded();

	}

	@Override
	public void onCountdownTick(long millsUntilFinish) {

	}

	@Override
	public void onStart() {
	}

	/**
	 * Opens the URL, then records the click both as an ad event and with the SDK tracker.
	 */
	public void openClickUrl(String url) {
		openUrl(url);
		trackEvent(TrackingEvent.VIDEO_EVENT_VIEW_CLICK);
		AdSdk.getInstance().getTracker().trackClick(getConfig(), networkInfo);
	}

	public void loadHtmlWithBaseUrl(final String baseUrl,final String data) {
		try
		{
			// Loading failures are logged and swallowed, so the caller goes on as if the load was
			// issued.
			mRichMediaAdView.getWebViewVPAID().loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", "");
		}
		catch (Throwable throwable)
		{
			Logger.logException(throwable);
		}
	}

	public void reportClosed(final VpaidWebView webView)
	{

		if (webView == null || mDidReportClosed) {
			return;
		}
		webView.notifyClosed();
		mDidReportClosed = true;
	}

	public class RichMediaJsBridge {

		public RichMediaJsBridge(Context context) {

		}

		@JavascriptInterface
		public void gratifyInterstitial() {
			Logger.info(" VPAIDActivity gratify");
			// The reward is reported as soon as the page asks, with no countdown, provided the ad
			// is rewarded and has a gratification tracker.
			if (getConfig().isRewarded) {
				Logger.info("Interstitial is incentivised!");

                if(StringUtils.hasTracker(TrackingEvent.VIDEO_EVENT_GRATIFICATION, ad)) {

                    Logger.info("finally, Interstitial vc is " + ad.getVirtualCurrency() + "! notify user...");

                    trackEvent(TrackingEvent.VIDEO_EVENT_GRATIFICATION);
                    AdSdk
                            .getInstance()
                            .getTracker().trackGratification(config, networkInfo, ad.getVirtualCurrency());
                    ad.setGratified(true);
                } else {
                    Logger.info("Not gratifying to user as there is no tracker. vc is " + ad.getVirtualCurrency());
                }

			} else {
				Logger.info("Interstitial is not incentivised!");
			}

		}

		@JavascriptInterface
		public void closeInterstitial() {
			Logger.info(" VPAIDActivity Closed");
			// A close from the page reports completionShown false and aboutClicked true.
			close(false, true);
		}
	}

	public final void close(boolean completionShown,
			final boolean aboutClicked) {
		if (ad.closed) {
			return; // closed already (X, page and feedback may all ask)
		}
		ad.closed = true;
		// The verification session ends immediately, and the rest of the cleanup waits for
		// closeDelayed.
		AdManager.getInstance().endSession();
		closeDelayed(completionShown, aboutClicked);
	}

	public final void closeDelayed(final boolean completionShown,
			final boolean aboutClicked) {
		// Posting to the main looper makes the cleanup run on the UI thread even when close comes
		// from the JavaScript bridge, after a 1000 ms wait.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mRichMediaAdView.controls.release();
				AdTracking.getInstance().getSession().flush();
				mCallback.onAdClosed(completionShown, aboutClicked);
				trackEvent(TrackingEvent.VIDEO_EVENT_CLOSE);
				finishAd();
			}
		}, 1000);
	}

	public void loadHtmlData(String html) {
		try
		{
			mRichMediaAdView.getWebViewVPAID().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		catch (Throwable throwable)
		{
			Logger.logException(throwable);
		}
	}
}
