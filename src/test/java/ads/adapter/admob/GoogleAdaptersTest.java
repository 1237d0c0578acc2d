/*
 * Drives the AdMob adapters under Robolectric, both through the public PokktAds cache and show
 * calls and directly through BannerAdapter and InterstitialAdapter. MobileAds' static
 * loadDelayMillis and rewardAmount control how loads answer, and AdRequest.getLastRequest exposes
 * what was sent. Every delegate callback becomes one string in ev, so a test checks the order and
 * content of all callbacks as a single list. setUp runs before each test and gets the host
 * activity from TestHost.
 */
package ads.adapter.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdFormat;
import com.pokkt.sdk.banners.PokktBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.adapter.core.banner.BannerContainer;
import app.AdSdk;
import app.ConsentInfo;
import app.callback.DownloadCallback;
import app.campaign.CampaignConfig;
import app.model.ad.Ad;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdaptersTest {
    final List<String> ev = new ArrayList<>();
    final PokktAds.PokktAdDelegate d = new PokktAds.PokktAdDelegate() {
        // The flag and the message are joined with no space. A success with an empty message reads
        // "cached X true", and a failure reads "cached X falseAd Load Failed ! 1".
        public void adCachingResult(String s, boolean ok, double vc, String m) { ev.add("cached " + s + " " + ok + m); }
        public void adDisplayedResult(String s, boolean ok, String m) { ev.add("shown " + s + " " + ok + m); }
        public void adClosed(String s, boolean g) { ev.add("closed " + s + " " + g); }
        public void adClicked(String s) { ev.add("clicked " + s); }
        public void adGratified(String s, double vc) { ev.add("gratified " + s + " " + vc); }
    };
    android.app.Activity activity;

    @Before
    public void setUp() {
        // The delay is static, so it is reset to zero here; otherwise a slow delay set by the
        // timeout test would carry into later tests.
        MobileAds.loadDelayMillis = 0;
        activity = TestHost.setUp();
    }

    void await(int n) {
        // Waits only for the count to reach n; it does not check which events arrived.
        TestHost.await(() -> ev.size() >= n);
    }

    @Test
    public void rewardedVideoThroughPokktAds() {
        MobileAds.rewardAmount = 7;
        PokktAds.cacheAd("AdmobVideo", d);
        await(1);
        // The caching request must carry both test device ids.
        assertEquals(Arrays.asList("TEST-DEVICE-1", "TEST-DEVICE-2"), AdRequest.getLastRequest().getTestDevices());
        PokktAds.showAd("AdmobVideo", d, null);
        // Four events are expected: cached, shown, gratified with the reward amount 7 reported as
        // the double 7.0, and closed with gratified true.
        await(4);
        assertEquals(Arrays.asList("cached AdmobVideo true", "shown AdmobVideo true",
                "gratified AdmobVideo 7.0", "closed AdmobVideo true"), ev);
        // Gratification is also reported to the server's gratification tracker. That request can
        // land after the callbacks, so it has its own wait.
        TestHost.await(() -> !TestHost.server().requestsContaining("/api/gratification_tracker").isEmpty());
    }

    @Test
    public void interstitialThroughPokktAds() {
        PokktAds.cacheAd("AdmobInterstitial", d);
        await(1);
        PokktAds.showAd("AdmobInterstitial", d, null);
        await(3);
        assertEquals(Arrays.asList("cached AdmobInterstitial true", "shown AdmobInterstitial true",
                "closed AdmobInterstitial true"), ev);
    }

    @Test
    public void bannerThroughPokktAds() {
        PokktBannerView view = new PokktBannerView(activity);
        PokktAds.showAd("BannerScreen", d, view);
        await(1);
        assertEquals("shown BannerScreen true", ev.get(0));
        // The loaded AdView becomes the first child of the PokktBannerView passed to showAd.
        AdView adView = (AdView) view.getChildAt(0);
        assertEquals("ca-app-pub-0000000000000000/1000000004", adView.getAdUnitId());
    }

    @Test
    public void bannerLoadsTheSizeOfItsScreenEntry() {
        PokktBannerView view = new PokktBannerView(activity);
        PokktAds.showAd("BannerScreen", d, view);
        await(1);
        // assertSame requires the very MEDIUM_RECTANGLE constant, not just an equal size.
        assertSame(AdSize.MEDIUM_RECTANGLE, ((AdView) view.getChildAt(0)).getAdSize());
    }

    @Test
    public void bannerShownAgainLoadsIntoTheNewView() {
        PokktBannerView first = new PokktBannerView(activity), second = new PokktBannerView(activity);
        PokktAds.showAd("BannerScreen", d, first);
        await(1);
        PokktAds.showAd("BannerScreen", d, second);
        await(2);
        assertEquals("shown BannerScreen true", ev.get(1));
        // Showing the same screen into a second view destroys the AdView left in the first view
        // and loads a fresh one into the second.
        assertTrue(((AdView) first.getChildAt(0)).isDestroyed());
        assertFalse(((AdView) second.getChildAt(0)).isDestroyed());
    }

    @Test
    public void bannerLeftByAClickIsLoadedAgain() {
        BannerAdapter banners = new BannerAdapter(AdSdk.getInstance().getAdNetworks().get(1).getAdNetworkInfo(), "");
        AdConfig config = new AdConfig("BannerScreen");
        config.adFormat = AdFormat.BANNER;
        PokktBannerView first = new PokktBannerView(activity), second = new PokktBannerView(activity);
        DownloadCallback<Ad, String> cb = new DownloadCallback<Ad, String>() {
            public void onSuccess(Ad ad) { ev.add("ok"); }
            public void onFailure(String m) { ev.add(m); }
        };
        banners.cacheBanner(config, new BannerContainer(first), cb, activity);
        await(1);
        AdView clicked = (AdView) first.getChildAt(0);
        // Simulates the user leaving the app through a banner click before the same config is
        // cached again.
        clicked.getAdListener().onAdLeftApplication();
        banners.cacheBanner(config, new BannerContainer(second), cb, activity);
        await(2);
        assertEquals(Arrays.asList("ok", "ok"), ev);
        // The clicked banner is destroyed, while the second cacheBanner still succeeds with a new,
        // live AdView.
        assertTrue(clicked.isDestroyed());
        assertFalse(((AdView) second.getChildAt(0)).isDestroyed());
    }

    @Test
    public void unmappedScreenFailsThroughTheLoadListener() {
        PokktAds.cacheAd("AdmobUnmapped", d);
        await(1);
        // An unmapped screen reports the adapter's load failure text through adCachingResult with
        // false.
        assertEquals("cached AdmobUnmapped falseAd Load Failed ! 1", ev.get(0));
    }

    @Test
    public void eachAdapterTimesOutWithoutALoadResult() {
        // The load delay of 15 s is longer than the 10 s the looper is advanced next, so only each
        // adapter's timeout can answer within it.
        MobileAds.loadDelayMillis = 15000;
        PokktBannerView view = new PokktBannerView(activity);
        PokktAds.cacheAd("AdmobVideo", d);
        PokktAds.cacheAd("AdmobInterstitial", d);
        PokktAds.showAd("BannerScreen", d, view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        String t = " falseTime Out In Fetching Ad";
        assertEquals(Arrays.asList("cached AdmobVideo" + t, "cached AdmobInterstitial" + t, "shown BannerScreen" + t), ev);
        // A further 10 s passes the 15 s load delay. The late loads add no callbacks and leave the
        // banner view empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(3, ev.size());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void adUnitIdFallsBackToTheScreenId() {
        AdMobAdapterBase a = new AdMobAdapterBase();
        // The mapped value " u1 " is padded with spaces, and getAdUnitId must return it trimmed.
        a.networkInfo = new CampaignConfig("b", "admob", "", "{'screens_mapping_data':{'AdMob_Rewarded_Video':{'network_screen':' u1 '}}}");
        AdConfig c = new AdConfig("S");
        c.isRewarded = true;
        assertEquals("u1", a.getAdUnitId(c));
        // The mapping names only the rewarded video entry, so a non-rewarded config falls back to
        // the screen id "S".
        c.isRewarded = false;
        assertEquals("S", a.getAdUnitId(c));
        // Mapping data that does not parse as an object also falls back to the screen id instead
        // of failing.
        a.networkInfo = new CampaignConfig("b", "admob", "", "{'screens_mapping_data':'{bad'}");
        assertEquals("S", a.getAdUnitId(c));
    }

    @Test
    public void adSizeIsTheFirstStandardSizeThatFits() {
        BannerAdapter b = new BannerAdapter(new CampaignConfig(), "");
        // Each width/height pair picks the first standard size that fits. 728x90 gives LEADERBOARD
        // and 320x250 gives LARGE_BANNER (320x100). 300x250 gives MEDIUM_RECTANGLE and 160x600
        // gives WIDE_SKYSCRAPER. 300x40, which none of those fit, gives SMART_BANNER.
        int[][] in = {{728, 90}, {320, 250}, {300, 250}, {160, 600}, {300, 40}};
        AdSize[] want = {AdSize.LEADERBOARD, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.WIDE_SKYSCRAPER, AdSize.SMART_BANNER};
        for (int i = 0; i < in.length; i++) {
            AdConfig c = new AdConfig("S");
            c.sWidth = in[i][0];
            c.sHeight = in[i][1];
            assertSame(want[i], b.getAdSize(c));
        }
    }

    @Test
    public void aSecondAdConfigIsRejectedWhileTheFirstHoldsTheAdapter() {
        InterstitialAdapter a = new InterstitialAdapter(AdSdk.getInstance().getAdNetworks().get(1).getAdNetworkInfo(), "");
        AdConfig x = new AdConfig("X"), y = new AdConfig("Y");
        x.adFormat = y.adFormat = AdFormat.INTERSTITIAL;
        DownloadCallback<Double, String> cb = new DownloadCallback<Double, String>() {
            public void onSuccess(Double v) { ev.add("ok"); }
            public void onFailure(String m) { ev.add(m); }
        };
        // The second cache starts while x still holds the adapter. So y's "Wrong AdConfig."
        // failure is recorded before x's "ok", and only x is available afterwards.
        a.cacheInterstitial(x, cb, activity);
        a.cacheInterstitial(y, cb, activity);
        await(2);
        assertEquals(Arrays.asList("Fetch Ad Failed. Wrong AdConfig.", "ok"), ev);
        assertTrue(a.isAdAvailable(x));
        assertFalse(a.isAdAvailable(y));
        a.showInterstitial(y, ev::add);
        a.showInterstitial(x, ev::add);
        TestHost.await(() -> true);
        a.cacheInterstitial(y, cb, activity);
        await(4);
        assertEquals(Arrays.asList("Fetch Ad Failed. Wrong AdConfig.", "ok"), ev.subList(2, 4));
    }

    @Test
    public void npaExtrasOnlyWhileConsentIsRestricted() {
        // GDPR applies but consent is not yet available, so the request carries npa=1. Once
        // consent is available, the next request has no AdMob extras bundle at all.
        ConsentInfo consent = new ConsentInfo();
        consent.setGDPRApplicable(true);
        PokktAds.setDataAccessConsent(consent);
        PokktAds.cacheAd("AdmobVideo", d);
        await(1);
        assertEquals("1", AdRequest.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        consent.setGDPRConsentAvailable(true);
        PokktAds.cacheAd("AdmobInterstitial", d);
        await(2);
        assertNull(AdRequest.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
