/*
 * Runs HTML (MRAID) and VPAID interstitials through PokktAds under Robolectric, from caching to
 * close. Each test checks delegate callbacks, tracker hits on the test server and the resources
 * held while the ad shows. show caches a screen and captures the PokktAdActivity intent the SDK
 * starts. It then lets a test edit the Ad inside that intent and builds the activity from it. load
 * waits for the HTML page and reports it finished. events is cleared on each show, so every
 * assertion lists one ad's callbacks in order.
 */
package app.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.PokktAdActivity;
import com.pokkt.sdk.userinterface.view.layout.PokktMRAIDViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import app.ad.core.ui.view.vpaid.VpaidView;
import app.ad.verification.AdManager;
import app.model.ad.Ad;

@RunWith(RobolectricTestRunner.class)
public class HtmlAndVpaidAdTest {

    final List<String> events = new ArrayList<>();
    final PokktAds.PokktAdDelegate delegate = new PokktAds.PokktAdDelegate() {
        public void adCachingResult(String s, boolean ok, double vc, String m) {
            events.add("cached " + ok);
        }

        public void adDisplayedResult(String s, boolean ok, String m) {
            events.add("shown " + ok);
        }

        public void adClosed(String s, boolean gratified) {
            events.add("closed " + gratified);
        }

        public void adClicked(String s) {
            events.add("clicked");
        }

        public void adGratified(String s, double vc) {
            events.add("gratified " + vc);
        }
    };

    /** Caches and shows the screen's ad in the activity the SDK asked for; edit changes the ad first. */
    PokktAdActivity show(String screen, Consumer<Ad> edit) {
        events.clear();
        Activity host = TestHost.setUp();
        PokktAds.cacheAd(screen, delegate);
        TestHost.await(() -> events.contains("cached true"));
        PokktAds.showAd(screen, delegate, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Edits have to happen here, before setup() creates the activity from this intent.
        edit.accept((Ad) intent.getSerializableExtra("AD_CAMPAIGN"));
        return Robolectric.buildActivity(PokktAdActivity.class, intent).setup().get();
    }

    /** The HTML ad's page arrives (GetHtmlTask) and finishes loading. */
    static PokktMRAIDViewLayout load(PokktAdActivity activity) {
        PokktMRAIDViewLayout layout = ((InterstitialAd2) activity.presenter).layout;
        WebView web = layout.webView;
        // The page is fetched in the background and handed to loadDataWithBaseURL. Once that call
        // is seen, onPageFinished is invoked by hand, since the shadow web view does not load the
        // page itself.
        TestHost.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        return layout;
    }

    static int hits(String path) {
        // Counts requests whose line contains the text anywhere, so a query fragment such as
        // "&screen=HtmlScreen&" works as well as a path.
        return TestHost.server().requestsContaining(path).size();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void awaitHits(String... paths) {
        TestHost.await(() -> Arrays.stream(paths).allMatch(p -> hits(p) > 0));
    }

    static boolean connectivityWatched() {
        return shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void htmlAdRunsFromShowToClose() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so that the MRAID controller can register its motion listener,
        // which must be gone after close.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PokktAdActivity activity = show("HtmlScreen", ad -> { });
        InterstitialAd2 html = (InterstitialAd2) activity.presenter;
        PokktMRAIDViewLayout layout = load(activity);
        WebView web = layout.webView;
        assertTrue(hits("/media/interstitial.html") > 0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Sample interstitial"));
        assertEquals(Arrays.asList("cached true", "shown true"), events);
        // While the ad shows, it holds a connectivity receiver, the motion listener and an active
        // verification session. All three must be released once it closes.
        assertTrue(connectivityWatched());
        assertTrue(shadowOf(sensors).hasListener(html.mraidController.motionSensors));
        assertTrue(AdManager.getInstance().isSessionActive());
        awaitHits("/track/creativeView");

        assertEquals(View.GONE, layout.closeButton.getVisibility());
        // A rewarded HTML ad hides close behind a countdown that ticks each second: it shows 3,
        // then 2 after 1 s. After 3 s in all, the text hides and close appears.
        assertEquals("You can skip video in 3 seconds", layout.countdownText.getText().toString());
        idle(1000);
        assertEquals("You can skip video in 2 seconds", layout.countdownText.getText().toString());
        idle(2000);
        assertEquals(View.GONE, layout.countdownText.getVisibility());
        assertEquals(View.VISIBLE, layout.closeButton.getVisibility());

        // The web view client takes over the click URL instead of loading it, and this produces
        // the "clicked" callback.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.ad.getClickUrl()));
        InterstitialAd2.InterstitialBridge bridge = (InterstitialAd2.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.gratifyInterstitial();
        bridge.closeInterstitial();
        TestHost.await(activity::isFinishing);
        // Gratification gives 5.0, so closed reports true.
        assertEquals(Arrays.asList("cached true", "shown true", "clicked", "gratified 5.0", "closed true"), events);
        awaitHits("/track/click", "/track/gratify", "/track/close");
        assertFalse(connectivityWatched());
        assertFalse(shadowOf(sensors).hasListener(html.mraidController.motionSensors));
        assertFalse(AdManager.getInstance().isSessionActive());
    }

    @Test
    public void vpaidAdRunsFromShowToClose() throws InterruptedException {
        PokktAdActivity activity = show("VpaidScreen", ad -> { });
        VpaidView view = ((VpaidAd) activity.presenter).mRichMediaAdView;
        WebView web = view.webView;
        // The VPAID page is loaded with the verification script embedded in its data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(AdManager.VERIFICATION_SCRIPT));
        assertEquals(Arrays.asList("cached true", "shown true"), events);
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertEquals(View.GONE, view.progressBar.getVisibility());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/landing");
        ((VpaidAd.RichMediaJsBridge) shadowOf(web).getJavascriptInterface("Android")).gratifyInterstitial();
        assertEquals(Arrays.asList("cached true", "shown true", "clicked", "gratified 5.0"), events);
        // feedback from the info button closes the ad after 1 s; a tap on X meanwhile closes nothing more
        view.controls.infoButton.performClick();
        assertTrue(view.controls.isShowing());
        view.controls.form.submitButton.performClick();
        view.skipButton.performClick();
        idle(1000);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("cached true", "shown true", "clicked", "gratified 5.0", "closed true"), events);
        awaitHits("/track/playButtonClick", "/track/click", "/track/gratify", "/api/submit_feedback", "/track/close");
        Thread.sleep(200); // a second close request (sent with the first) would be in by now
        assertEquals(1, hits("/track/close"));
    }

    @Test
    public void gratificationOnlyForRewardedAdsWithTracker() {
        // rewarded HTML ad without a gratification tracker: the countdown ends, the close button closes
        PokktAdActivity activity = show("HtmlScreen", ad -> ad.trackers.remove("adGratify"));
        PokktMRAIDViewLayout layout = load(activity);
        ((InterstitialAd2.InterstitialBridge) shadowOf(layout.webView).getJavascriptInterface("Android")).gratifyInterstitial();
        // Without the adGratify tracker, gratifyInterstitial adds no gratified event and closed
        // reports false. The 3 s idle lets the countdown end so close can be tapped.
        idle(3000);
        layout.closeButton.performClick();
        assertEquals(Arrays.asList("cached true", "shown true", "closed false"), events);

        // not rewarded: no countdown; the feedback form sends and closes
        activity = show("HtmlScreen", ad -> ad.config.isRewarded = false);
        layout = load(activity);
        // A non-rewarded ad shows close as soon as the page loads, with no countdown.
        assertEquals(View.VISIBLE, layout.closeButton.getVisibility());
        ((InterstitialAd2.InterstitialBridge) shadowOf(layout.webView).getJavascriptInterface("Android")).gratifyInterstitial();
        layout.controls.infoButton.performClick();
        layout.controls.form.submitButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("cached true", "shown true", "closed false"), events);
        awaitHits("/api/submit_feedback", "/track/close");
        // No gratification request reached the server for the non-rewarded ad.
        assertEquals(0, hits("/track/gratify"));

        // VPAID without a gratification tracker
        activity = show("VpaidScreen", ad -> ad.trackers.remove("adGratify"));
        VpaidAd vpaid = (VpaidAd) activity.presenter;
        WebView web = vpaid.mRichMediaAdView.webView;
        ((VpaidAd.RichMediaJsBridge) shadowOf(web).getJavascriptInterface("Android")).gratifyInterstitial();
        ((VpaidAd.RichMediaJsBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        idle(1000);
        assertEquals(Arrays.asList("cached true", "shown true", "closed false"), events);
    }

    @Test
    public void htmlPageThatFailsToLoadIsNotShown() {
        // Pointing html at a /fail/ path makes the page fetch fail, so the activity finishes with
        // a failed display.
        PokktAdActivity activity = show("HtmlScreen", ad -> ad.html = ad.getBaseUrl().replace("/media/", "/fail/page.html"));
        TestHost.await(activity::isFinishing);
        assertEquals(Arrays.asList("cached true", "shown false"), events);
        // the broken ad left the cache: the next caching asks the server for a new one
        PokktAds.cacheAd("HtmlScreen", delegate);
        TestHost.await(() -> events.size() == 3);
        // Two caching requests for the screen reached the server, the first caching and this one,
        // so the broken ad was not served from the cache.
        assertEquals(2, hits("&screen=HtmlScreen&"));
    }
}
