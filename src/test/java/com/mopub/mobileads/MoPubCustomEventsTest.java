/*
 * Drives the three adapter classes (interstitial, rewarded video and native) the way the host
 * mediation SDK would, against TestHost's local server, and checks the ordered callbacks each
 * produces. Every listener appends a name to ev; await waits for a number of entries; open starts
 * the ad activity a show asked for; and run advances the main looper's clock so the 3-second media
 * set up in setUp plays to its end. The native tests also check that PokktMoPubVideoNativeAd.adMap
 * and the host's views are emptied when an ad ends, is cleared or is invalidated.
 */
package com.mopub.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.NativeErrorCode;
import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.PokktAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AdSdk;
import app.ad.interstitial.VideoAdPresenter;

@RunWith(RobolectricTestRunner.class)
public class MoPubCustomEventsTest {
    /**
     * Ordered log of every callback; the interstitial and native listeners both write "loaded" and
     * "clicked", so the assertions rely on each test using one ad kind.
     */
    final List<String> ev = new ArrayList<>();
    Activity activity;
    BaseNativeAd nativeAd;

    final CustomEventInterstitial.CustomEventInterstitialListener il = new CustomEventInterstitial.CustomEventInterstitialListener() {
        public void onInterstitialLoaded() { ev.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode e) { ev.add("" + e); }
        public void onInterstitialShown() { ev.add("shown"); }
        public void onInterstitialClicked() { ev.add("clicked"); }
        public void onInterstitialDismissed() { ev.add("dismissed"); }
    };
    // MoPub's own listener, set on a native ad once it is handed over
    final BaseNativeAd.NativeEventListener el = new BaseNativeAd.NativeEventListener() {
        public void onAdImpressed() { ev.add("impressed"); }
        public void onAdClicked() { ev.add("clicked"); }
    };
    final CustomEventNative.CustomEventNativeListener nl = new CustomEventNative.CustomEventNativeListener() {
        // Keeps the loaded ad in nativeAd so the test can prepare and clear it, and attaches el as
        // the host would.
        public void onNativeAdLoaded(BaseNativeAd ad) { nativeAd = ad; ad.setNativeEventListener(el); ev.add("loaded"); }
        public void onNativeAdFailed(NativeErrorCode e) { ev.add("" + e); }
    };

    @Before
    public void setUp() {
        // Every media source reports a duration of 3000 ms and no preparation delay, so run(4)
        // carries any video past its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Rewarded callbacks arrive as a name plus an optional detail and are logged as one
        // string, e.g. "onRewardedVideoCompleted 2 coins".
        MoPubRewardedVideoManager.setListener((name, c, id, detail) -> ev.add(name + (detail == null ? "" : " " + detail)));
        activity = TestHost.setUp();
    }

    /**
     * Always sets the app id and key, then adds each following key-value pair, a later pair
     * replacing an equal key; extras() alone gives just the two required entries.
     */
    static Map<String, String> extras(String... kv) {
        Map<String, String> m = new HashMap<>();
        m.put("POKKT_APP_ID", "app1");
        m.put("POKKT_SEC_KEY", "key1");
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Returns once at least n callbacks are logged; TestHost.await fails the test after 10 s.
     */
    void await(int n) {
        TestHost.await(() -> ev.size() >= n);
    }

    /** Starts the ad activity the show asked for. */
    ActivityController<PokktAdActivity> open() {
        // getNextStartedActivity takes the intent off the started-activity queue, so call this
        // once per show; setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(PokktAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /**
     * idleFor advances the main looper's clock by the given time and runs the tasks that come due.
     */
    static void run(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void interstitialThroughTheHost() {
        PokktMoPubCustomInterstitial ci = new PokktMoPubCustomInterstitial();
        // The padded user id must come back trimmed, and GDPR applicable "true" must leave the
        // consent restricted.
        ci.loadInterstitial(activity, il, new HashMap<>(), extras("SCREEN", "InterstitialScreen", "POKKT_DEBUG", "false",
                "POKKT_THIRD_PARTY_USERID", " u7 ", MoPubWrapper.GDPR_APPLICABLE, "true"));
        await(1);
        assertEquals("app1", AdSdk.getInstance().getAppId());
        assertEquals("u7", AdSdk.getInstance().getThirdPartyUserId());
        assertTrue(PokktAds.getDataAccessConsent().isGDPRRestricted());
        ci.showInterstitial();
        // The click-through button, found by its tag in the presenter's view, is tapped next; that
        // tap is what produces "clicked".
        ActivityController<PokktAdActivity> c = open();
        ((VideoAdPresenter) c.get().presenter).adView.findViewWithTag("pokkt_tag_clickthrough_button").performClick();
        // The activity is paused and resumed after the click, then the clock passes the 3-second
        // video; each callback must still be logged once, in this order.
        c.pause().resume();
        run(4);
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), ev);
    }

    @Test
    public void rewardedVideoThroughTheHost() throws Exception {
        PokktMoPubCustomRewardedVideo rv = new PokktMoPubCustomRewardedVideo();
        // The reward name and skip time are padded with spaces, yet the ad must still get a skip
        // time of 3.
        Map<String, String> ex = extras("SCREEN", "RewardScreen", "POKKT_REWARD_NAME", " coins ", "POKKT_SKIP_TIME", " 3 ");
        // checkAndInitializeSdk must accept these extras before loadWithSdkInitialized is called.
        assertTrue(rv.checkAndInitializeSdk(activity, new HashMap<>(), ex));
        rv.loadWithSdkInitialized(activity, new HashMap<>(), ex);
        await(1);
        assertTrue(rv.hasVideoAvailable());
        rv.showVideo();
        assertEquals(3, ((VideoAdPresenter) open().get().presenter).ad.getSkipTime());
        run(4);
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess", "onRewardedVideoStarted",
                "onRewardedVideoCompleted 2 coins", "onRewardedVideoClosed"), ev);
        // A shown rewarded video is used up, so none is available after it closes.
        assertFalse(rv.hasVideoAvailable());
    }

    @Test
    public void nativeThroughTheHost() {
        PokktMoPubCustomEventNative ce = new PokktMoPubCustomEventNative();
        // nl attaches el, so the impression that prepare triggers is logged as "impressed".
        ce.loadNativeAd(activity, nl, new HashMap<>(), extras("SCREEN", "NativeScreen"));
        await(1);
        RelativeLayout layout = new RelativeLayout(activity);
        MediaLayout media = new MediaLayout(activity);
        layout.addView(new TextView(activity)); // the row's title
        layout.addView(media);
        nativeAd.prepare(layout);
        assertEquals(Arrays.asList("loaded", "impressed"), ev);
        assertSame(nativeAd, PokktMoPubVideoNativeAd.adMap.get("NativeScreen"));
        // With a MediaLayout in the row, the ad puts its one view there, and the ad is kept in
        // adMap under its screen.
        assertEquals(1, media.getChildCount());
        // Tapping play and passing the 3-second video ends the ad: it leaves adMap and its view
        // leaves the MediaLayout, while the title and the MediaLayout stay in the row.
        media.findViewWithTag("pokkt_tag_os_play_image").performClick();
        run(4);
        assertTrue(PokktMoPubVideoNativeAd.adMap.isEmpty());
        // the ended ad leaves the row's own views
        assertEquals(2, layout.getChildCount());
        assertEquals(0, media.getChildCount());
    }

    @Test
    public void nativeViewsRecycledByTheHost() {
        // MoPub sets no listener of its own here, so the ad hears its own impression
        new PokktMoPubCustomEventNative().loadNativeAd(activity, new CustomEventNative.CustomEventNativeListener() {
            public void onNativeAdLoaded(BaseNativeAd ad) { nativeAd = ad; ev.add("loaded"); }
            public void onNativeAdFailed(NativeErrorCode e) { ev.add("" + e); }
        }, new HashMap<>(), extras("SCREEN", "NativeScreen"));
        await(1);
        RelativeLayout row = new RelativeLayout(activity);
        row.addView(new TextView(activity)); // the row's title
        // With no MediaLayout in the row, the ad adds its view to the row itself, next to the
        // title.
        nativeAd.prepare(row);
        assertEquals(2, row.getChildCount());
        // a recycled row keeps its title, and the same ad is prepared into it again
        nativeAd.clear(row);
        assertEquals(1, row.getChildCount());
        // A second wrapper around the same loaded ad shows that a clear leaves the row ready for
        // the next prepare.
        PokktMoPubNativeAd plain = new PokktMoPubNativeAd(activity, ((PokktMoPubVideoNativeAd) nativeAd).pokktNativeAd);
        plain.prepare(row);
        plain.clear(row);
        assertEquals(1, row.getChildCount());
        plain.prepare(row);
        assertEquals(2, row.getChildCount());
        PokktMoPubCustomEventNative.destroyAd();
    }

    @Test
    public void nativeFallsBackToTheNextScreenAndIsEmptiedByTheHost() {
        PokktMoPubCustomEventNative ce = new PokktMoPubCustomEventNative();
        // SCREEN can list several screens: Missing has no campaign on the server, so one request
        // goes to it and then NativeScreen loads.
        ce.loadNativeAd(activity, nl, new HashMap<>(), extras("SCREEN", "Missing,NativeScreen"));
        await(1);
        assertEquals(1, TestHost.server().requestsContaining("screen=Missing&").size());
        RelativeLayout layout = new RelativeLayout(activity);
        MediaLayout media = new MediaLayout(activity);
        layout.addView(media);
        nativeAd.prepare(layout);
        // This second NativeScreen load while the ad is prepared, the clear, the invalidation and
        // a late adReady with null together add exactly one log entry, NETWORK_INVALID_STATE; the
        // final load then fails with EMPTY_AD_RESPONSE, as neither Missing nor Gone has a
        // campaign.
        new PokktMoPubCustomEventNative().loadNativeAd(activity, nl, new HashMap<>(), extras("SCREEN", "NativeScreen"));
        nativeAd.clear(layout);
        assertEquals(0, media.getChildCount());
        // onInvalidate on the first adapter empties adMap.
        ce.onInvalidate();
        assertTrue(PokktMoPubVideoNativeAd.adMap.isEmpty());
        ce.adReady("NativeScreen", null);
        new PokktMoPubCustomEventNative().loadNativeAd(activity, nl, new HashMap<>(), extras("SCREEN", "Missing,Gone"));
        await(4);
        assertEquals(Arrays.asList("loaded", "impressed", "NETWORK_INVALID_STATE", "EMPTY_AD_RESPONSE"), ev);
    }

    @Test
    public void extrasAreValidatedAndConsentRead() throws Exception {
        assertTrue(MoPubWrapper.isPokktSDKAvailable() && MoPubWrapper.isPokktSDKVersionCompatible());
        PokktMoPubCustomInterstitial ci = new PokktMoPubCustomInterstitial();
        Map<String, String> noKey = extras("SCREEN", "InterstitialScreen");
        noKey.remove("POKKT_SEC_KEY");
        // Each of these fails at once, with no await: a missing key, and an interstitial loaded
        // with the application context instead of an activity even with full extras; the native
        // adapter reports the missing key with its own code.
        ci.loadInterstitial(activity, il, new HashMap<>(), noKey);
        ci.loadInterstitial(activity.getApplicationContext(), il, new HashMap<>(), extras());
        new PokktMoPubCustomEventNative().loadNativeAd(activity, nl, new HashMap<>(), noKey);
        assertEquals(Arrays.asList("ADAPTER_CONFIGURATION_ERROR", "ADAPTER_CONFIGURATION_ERROR",
                "NATIVE_ADAPTER_CONFIGURATION_ERROR"), ev);
        PokktMoPubCustomRewardedVideo rv = new PokktMoPubCustomRewardedVideo();
        // Only the failed check logs a rewarded failure, the fourth entry; the successful one,
        // with GDPR applicable and consent available, adds nothing, and after setGDPR the consent
        // is no longer restricted.
        assertFalse(rv.checkAndInitializeSdk(activity, new HashMap<>(), noKey));
        assertTrue(rv.checkAndInitializeSdk(activity, new HashMap<>(), extras(MoPubWrapper.GDPR_APPLICABLE, "true",
                MoPubWrapper.GDPR_CONSENT_AVAILABLE, "true")));
        MoPubWrapper.setGDPR();
        assertFalse(PokktAds.getDataAccessConsent().isGDPRRestricted());
        assertEquals("onRewardedVideoLoadFailure ADAPTER_CONFIGURATION_ERROR", ev.get(3));
        assertEquals(4, ev.size());
        // Waits until AdSdk's fetching flag is false, so the test doesn't end while it is set.
        TestHost.await(() -> !AdSdk.getInstance().fetching);
    }
}
