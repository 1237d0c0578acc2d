/*
 * Runs the SDK end to end inside one Robolectric test and prints every callback it hears. run()
 * prepares the device, configures the SDK and consent, and waits for the ad-network list. It then
 * walks through failing screens, a video, an HTML page, a VPAID ad, a native ad, Google ads,
 * MoPub's custom events, IGA assets and logging. await advances the main looper until a condition
 * holds, and cacheAndShow and startNext turn each show into a live ad activity built from the
 * intent the SDK started. The fields app, adController and closed are shared across these steps,
 * so each step depends on the ones before it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubWrapper;
import com.mopub.mobileads.PokktMoPubCustomEventNative;
import com.mopub.mobileads.PokktMoPubCustomInterstitial;
import com.mopub.mobileads.PokktMoPubCustomRewardedVideo;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeErrorCode;
import com.pokkt.PokktAds;
import com.pokkt.sdk.PokktAdActivity;
import com.pokkt.sdk.banners.PokktBannerView;
import com.pokkt.sdk.models.PokktAdViewConfig;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.AdSdk;
import app.ad.core.ui.view.vpaid.VpaidView;
import app.ad.interstitial.InterstitialAd2;
import app.ad.interstitial.VideoAdPresenter;
import app.ad.interstitial.VpaidAd;
import app.assets.IgaAssetCache;
import app.callback.DownloadCallback;
import app.logging.Logger;
import app.model.ad.Ad;
import app.sdk.core.player.PlaybackRegistry;
import app.sdk.core.player.ViewerPresencePlayer;
import app.sdk.core.ui.view.layout.VideoScreenLayout;

/**
 * The example: an app that uses the SDK against the ad-server stand-in, and MoPub's part for the
 * three custom events. Robolectric is the Android host. It prints every callback it receives.
 * Run it with example/run.sh, which starts the server and sets pokkt.baseUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * The host activity; its shadow records every intent the SDK starts, and startNext reads those
     * intents from it.
     */
    Activity app;
    /**
     * Set by each startNext call to the latest ad activity's controller, so run can pause and
     * resume the ad on screen.
     */
    ActivityController<PokktAdActivity> adController;
    /**
     * Grows only in the shared delegate's adClosed; run reads it before the video and waits for it
     * to grow to know the close arrived.
     */
    int closed;

    /**
     * Only prints. It is passed directly for the failing screens and the banner, and cacheAndShow
     * wraps it.
     */
    final PokktAds.PokktAdDelegate delegate = new PokktAds.PokktAdDelegate() {
        public void adCachingResult(String screen, boolean success, double vc, String message) {
            print("adCachingResult " + screen + " " + success + " vc=" + vc + " " + message);
        }

        public void adDisplayedResult(String screen, boolean success, String message) {
            print("adDisplayedResult " + screen + " " + success + " " + message);
        }

        public void adClosed(String screen, boolean gratified) {
            print("adClosed " + screen + " gratified=" + gratified);
            closed++;
        }

        public void adClicked(String screen) {
            print("adClicked " + screen);
        }

        public void adGratified(String screen, double vc) {
            print("adGratified " + screen + " " + vc);
        }
    };

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** Lets the main looper and the SDK's background tasks run until the condition holds. */
    static void await(BooleanSupplier condition) {
        // A 15-second wall-clock limit: if the condition never holds, await just returns, and the
        // step that follows sees a null or missing result instead of the test hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 50 ms, running posted tasks due in that window;
            // work finishing on other threads is seen on a later pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Caches and shows a full-screen ad; returns the ad activity the SDK started. */
    PokktAdActivity cacheAndShow(String screen) {
        // A one-element array lets the anonymous delegate set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] cached = new boolean[1];
        // Forwards every callback to the shared delegate. It marks the screen as cached on any
        // adCachingResult, success or not, so a failure also ends the wait.
        PokktAds.cacheAd(screen, new PokktAds.PokktAdDelegate() {
            public void adCachingResult(String s, boolean success, double vc, String message) {
                delegate.adCachingResult(s, success, vc, message);
                cached[0] = true;
            }
            public void adDisplayedResult(String s, boolean success, String message) { delegate.adDisplayedResult(s, success, message); }
            public void adClosed(String s, boolean gratified) { delegate.adClosed(s, gratified); }
            public void adClicked(String s) { delegate.adClicked(s); }
            public void adGratified(String s, double vc) { delegate.adGratified(s, vc); }
        });
        await(() -> cached[0]);
        // Passes no new delegate and no banner view, so this is a full-screen show.
        PokktAds.showAd(screen, null, null);
        // Null when the show started no intent carrying an ad campaign, for example because
        // caching failed.
        return startNext();
    }

    @Test
    public void run() {
        print("base url " + System.getProperty("pokkt.baseUrl"));
        // setup() takes the plain activity through create, start and resume, so it can host the
        // SDK and start activities.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        // the device has a game installed, which the campaign filter looks at
        PackageInfo game = new PackageInfo();
        game.packageName = "com.sample.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        // and a front camera, which the app may use: the video ad follows whether the viewer watches
        shadowOf(app.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers the front camera under id 0, so a camera lookup on the host finds a
        // front-facing one.
        ShadowCamera.addCameraInfo(0, front);

        // set up
        PokktAds.Debugging.shouldDebug(app, true);
        PokktAds.setThirdPartyUserId("user-42");
        PokktAdViewConfig viewConfig = new PokktAdViewConfig();
        viewConfig.setDefaultSkipTime(5);
        PokktAds.setAdPlayerViewConfig(viewConfig);
        Map<String, String> consent = new HashMap<>();
        // Both flags are true: GDPR applies and consent is available. The resulting restriction is
        // printed once the networks load.
        consent.put(MoPubWrapper.GDPR_APPLICABLE, "true");
        consent.put(MoPubWrapper.GDPR_CONSENT_AVAILABLE, "true");
        MoPubWrapper.initGDPR(consent);
        MoPubWrapper.setGDPR();
        // The ad-network list fills asynchronously after this call, which is why the next line
        // waits.
        PokktAds.setPokktConfig("exampleApp", "exampleKey", app);
        // On a failed fetch the list stays empty, because onAdNetworks keeps the old list when
        // networks is null. This wait then runs its full 15 seconds.
        await(() -> !AdSdk.getInstance().getAdNetworks().isEmpty());
        print("networks " + AdSdk.getInstance().getAdNetworks().size() + ", consent restricted "
                + PokktAds.getDataAccessConsent().isGDPRRestricted());

        // screens that fail: no ad for the screen, a campaign the filter rejects, a Google
        // screen with no ad unit mapped
        PokktAds.cacheAd("NoSuchScreen", delegate);
        // Nothing waits for these three requests, so their failing adCachingResult lines print
        // interleaved with the later steps.
        PokktAds.cacheAd("FilteredScreen", delegate);
        PokktAds.cacheAd("AdmobUnmapped", delegate);

        // a rewarded video: muted and unmuted, clicked, played to its end and closed with back
        PokktAdActivity video = cacheAndShow("VideoScreen");
        // A snapshot of the close count, so the wait below can tell when this video's adClosed
        // arrives.
        int before = closed;
        // Three seconds of looper time let playback start before any control is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Assumes the video screen uses a VideoAdPresenter. A null video, from failed caching,
        // throws here.
        VideoScreenLayout controls = ((VideoAdPresenter) video.presenter).adView.getScreenLayout();
        // Two clicks bring the audio back to its starting state.
        controls.getPokktAudioStateButton().performClick();
        controls.getPokktAudioStateButton().performClick();
        controls.getPokktClickThroughView().performClick();
        // the browser opens over the ad, then the user comes back
        print("opened " + shadowOf(app).getNextStartedActivity().getDataString());
        // The browser intent was already taken off the queue above. Pausing and resuming the ad's
        // controller plays the user leaving and coming back.
        adController.pause().resume();
        // the camera sees no face, then a face again
        Camera.FaceDetectionListener faces = ReflectionHelpers.getField(((ViewerPresencePlayer) PlaybackRegistry.current).camera, "mFaceListener");
        // The face listener the player set on its camera is private, so it is read by reflection
        // and called directly. An empty array means no face is in view.
        faces.onFaceDetection(new Camera.Face[0], null);
        print("viewer looked away: playing " + ((VideoAdPresenter) video.presenter).adView.getPokktVideoView().isPlaying() + ", \""
                + controls.getPokktIdleText().getText() + "\" shown " + (controls.getPokktIdleText().getVisibility() == View.VISIBLE));
        // A single face means the viewer is watching again.
        faces.onFaceDetection(new Camera.Face[]{new Camera.Face()}, null);
        print("viewer is back: playing " + ((VideoAdPresenter) video.presenter).adView.getPokktVideoView().isPlaying());
        // Waits on the reward rather than a fixed time; await keeps moving the looper clock until
        // the ad reports it.
        await(() -> video.ad.isGratified());
        video.onBackPressed();
        // Only the shared delegate's adClosed raises closed, so this ends once the back press has
        // reached the delegate.
        await(() -> closed > before);

        // an HTML interstitial: its page loads, the page gratifies and closes
        PokktAdActivity html = cacheAndShow("HtmlScreen");
        WebView page = ((InterstitialAd2) html.presenter).layout.webView;
        // The shadow records the HTML handed to loadDataWithBaseURL. A non-null value means the ad
        // has given its page to the WebView.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The shadow WebView loads nothing, so the client's onPageFinished is called by hand to
        // signal that the page finished.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        // Five seconds of looper time let the work that follows the page load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // This is the object the ad exposed to script under the name "Android"; its methods are
        // called as the page's script would call them.
        InterstitialAd2.InterstitialBridge bridge = (InterstitialAd2.InterstitialBridge) shadowOf(page).getJavascriptInterface("Android");
        // Reward first and then close, as a page would. Any reward is in place before the close is
        // handled.
        bridge.gratifyInterstitial();
        bridge.closeInterstitial();
        // isFinishing turns true once the ad activity has finished itself.
        await(html::isFinishing);

        // a VPAID ad: the user sends feedback from the info button, which closes it
        PokktAdActivity vpaid = cacheAndShow("VpaidScreen");
        VpaidView vpaidView = ((VpaidAd) vpaid.presenter).mRichMediaAdView;
        // The info button opens the feedback form whose submit button is clicked next.
        vpaidView.controls.infoButton.performClick();
        vpaidView.controls.form.submitButton.performClick();
        await(vpaid::isFinishing);

        // a native ad, played inline
        PokktNativeAd[] ready = new PokktNativeAd[1];
        // adFailed leaves ready null, so a failed request makes the wait below run its full 15
        // seconds.
        PokktAds.requestNativeAd("NativeScreen", new PokktAds.NativeAdsDelegate() {
            public void adReady(String screen, PokktNativeAd ad) { print("adReady " + screen); ready[0] = ad; }
            public void adFailed(String screen, String message) { print("adFailed " + screen + " " + message); }
            public void adClosed(String screen, boolean gratified) { print("native adClosed " + screen); }
        });
        await(() -> ready[0] != null);
        // Guards the timed-out case, where no ad arrived.
        if (ready[0] != null) {
            print("native media view " + ready[0].getMediaView(app).getClass().getSimpleName()
                    + " for " + ready[0].getAdConfig().screenId);
            // The ad is only inspected here, so it is released right away.
            ready[0].destroy();
        }

        // Google Mobile Ads through the SDK
        cacheAndShow("AdmobInterstitial");
        // The returned activities are ignored. startNext gives null unless the started intent
        // carries AD_CAMPAIGN, though it consumes the intent either way.
        cacheAndShow("AdmobVideo");
        PokktBannerView banner = new PokktBannerView(app);
        PokktAds.showAd("BannerScreen", delegate, banner);
        // The loaded banner arrives as a child view added to the PokktBannerView passed in.
        await(() -> banner.getChildCount() > 0);
        // Casts the first child to AdView, which assumes the Google banner filled this view.
        print("banner views " + banner.getChildCount() + ", size " + ((AdView) banner.getChildAt(0)).getAdSize());
        // shown again into a new view, which gets a newly loaded banner
        PokktBannerView again = new PokktBannerView(app);
        // The same screen is shown into a second, empty view.
        PokktAds.showAd("BannerScreen", delegate, again);
        await(() -> again.getChildCount() > 0);
        print("banner shown again, views " + again.getChildCount());

        // MoPub's part: the three custom events
        runMoPub();

        // IGA assets
        boolean[] iga = new boolean[1];
        // The id is the screen name, because notifySuccess and notifyFailed look up the listener
        // by config.screenId. A different id would never be called back.
        AdSdk.getInstance().setIgaListener("IgaScreen", new DownloadCallback<String, String>() {
            public void onSuccess(String json) { print("IGA assets " + json.length() + " bytes of JSON"); iga[0] = true; }
            public void onFailure(String message) { print("IGA failed " + message); iga[0] = true; }
        });
        new IgaAssetCache().fetchAdNetworks(app, AdSdk.getInstance().getAdNetworks(), "IgaScreen");
        // Both callbacks set the flag, so success and failure each end the wait.
        await(() -> iga[0]);

        // logging
        shadowOf(app.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The log is exported first so the share that follows has a file to attach.
        Logger.exportLogFile(app);
        Logger.shareLogFile(app);
        // Prints the next intent started through the application, or null if the share started
        // none.
        print("log " + Logger.getLogFile() + ", share: " + shadowOf(app.getApplication()).getNextStartedActivity());
        // A last stretch of looper time lets pending posts run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void runMoPub() {
        // One server-extras map serves all three custom events. SCREEN and the skip time are
        // changed between them, so later events see the earlier entries too.
        Map<String, String> server = new HashMap<>();
        server.put("POKKT_APP_ID", "exampleApp");
        server.put("POKKT_SEC_KEY", "exampleKey");
        server.put("SCREEN", "InterstitialScreen");
        PokktMoPubCustomInterstitial interstitial = new PokktMoPubCustomInterstitial();
        boolean[] loaded = new boolean[1];
        // Both loaded and failed set the flag, so either outcome ends the wait.
        interstitial.loadInterstitial(app, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { print("MoPub onInterstitialLoaded"); loaded[0] = true; }
            public void onInterstitialFailed(MoPubErrorCode code) { print("MoPub onInterstitialFailed " + code); loaded[0] = true; }
            public void onInterstitialShown() { print("MoPub onInterstitialShown"); }
            public void onInterstitialClicked() { print("MoPub onInterstitialClicked"); }
            public void onInterstitialDismissed() { print("MoPub onInterstitialDismissed"); }
        }, new HashMap<>(), server);
        await(() -> loaded[0]);
        interstitial.showInterstitial();
        // showInterstitial asks for the ad activity, and startNext builds it. It is null if the
        // load had failed.
        PokktAdActivity shown = startNext();
        if (shown != null) {
            shown.onBackPressed();
        }

        // Prints each rewarded-video event name, followed by its detail when there is one.
        MoPubRewardedVideoManager.setListener((name, cls, id, detail) -> print("MoPub " + name + (detail != null ? " " + detail : "")));
        server.put("SCREEN", "VideoScreen");
        server.put("POKKT_SKIP_TIME", "3");
        PokktMoPubCustomRewardedVideo rewarded = new PokktMoPubCustomRewardedVideo();
        // A failed initialise or load is printed instead of thrown, so the native part still runs.
        // The availability wait then times out.
        try {
            rewarded.checkAndInitializeSdk(app, new HashMap<>(), server);
            rewarded.loadWithSdkInitialized(app, new HashMap<>(), server);
        } catch (Exception e) {
            print("MoPub rewarded video: " + e);
        }
        await(rewarded::hasVideoAvailable);
        rewarded.showVideo();
        PokktAdActivity video = startNext();
        if (video != null) {
            // Waits for the reward before closing with back.
            await(() -> video.ad.isGratified());
            video.onBackPressed();
        }

        server.put("SCREEN", "Missing,NativeScreen");
        BaseNativeAd[] nativeAd = new BaseNativeAd[1];
        new PokktMoPubCustomEventNative().loadNativeAd(app, new CustomEventNative.CustomEventNativeListener() {
            public void onNativeAdLoaded(BaseNativeAd ad) {
                print("MoPub onNativeAdLoaded " + ad.getClass().getSimpleName());
                // MoPub sets its own listener on the ad it is handed
                ad.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
                    public void onAdImpressed() { print("MoPub onAdImpressed"); }
                    public void onAdClicked() { print("MoPub onAdClicked"); }
                });
                nativeAd[0] = ad;
            }
            // A failure leaves nativeAd null, so the wait below runs its full 15 seconds.
            public void onNativeAdFailed(NativeErrorCode code) { print("MoPub onNativeAdFailed " + code); }
        }, new HashMap<>(), server);
        await(() -> nativeAd[0] != null);
        if (nativeAd[0] != null) {
            RelativeLayout layout = new RelativeLayout(app);
            MediaLayout media = new MediaLayout(app);
            layout.addView(media);
            // prepare gets a layout that contains a MediaLayout. The printed child count shows
            // whether the ad placed its media there.
            nativeAd[0].prepare(layout);
            print("MoPub native media children " + media.getChildCount());
            nativeAd[0].destroy();
        }
    }

    /** Starts the ad activity the SDK asked for, as Android would. */
    PokktAdActivity startNext() {
        // Takes the next started intent off the shadow's queue, so it is consumed even when it is
        // not an ad.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // No intent, or an intent without an ad campaign, gives null and no ad activity.
        if (intent == null || !intent.hasExtra("AD_CAMPAIGN")) {
            return null;
        }
        Ad ad = (Ad) intent.getSerializableExtra("AD_CAMPAIGN");
        // the host's media player learns the video's length (20 s)
        String path = ad.buildCachePath(app, ((app.campaign.CampaignConfig) intent.getSerializableExtra("AD_NETWORK_INFO")).getBundle());
        // The media info is registered under the same cache path the player opens.
        // MediaInfo(20000, 0) is a 20000 ms duration with no preparation delay; without it the
        // shadow player would not know the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Builds the ad activity from the SDK's own intent and takes it through create, start and
        // resume. The controller is kept for run's pause and resume.
        adController = Robolectric.buildActivity(PokktAdActivity.class, intent).setup();
        return adController.get();
    }
}
