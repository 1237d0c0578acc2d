/*
 * Runs the full setup and caching path through the public PokktAds API against TestHost's server,
 * with the test class itself as the delegate. Each adCachingResult is recorded in results as
 * "screen|success|vc|message"; cache starts one request and waits for its result, and fails checks
 * a failure's prefix and end. The first test checks what setup produces (networks, endpoints,
 * settings, install notice, consent), that repeated setup shares one network fetch, and the
 * caching outcomes: success, no campaign, filtered campaign and no supporting network. The second
 * test checks that caching after a failed setup succeeds once the base URL is switched back.
 */
package com.pokkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.mopub.mobileads.MoPubWrapper;
import com.pokkt.sdk.adnetworks.AdNetwork;
import com.pokkt.sdk.adnetworks.GoogleAdNetwork;
import com.pokkt.sdk.adnetworks.PokktNetwork;
import com.pokkt.sdk.models.PokktAdViewConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.AdSdk;
import app.ApiRegistry;
import app.category.AppFilter;
import app.data.SdkSettings;
import app.logging.Logger;
import app.net.task.HttpMethod;
import app.util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SetupAndCachingTest implements PokktAds.PokktAdDelegate {

    final List<String> results = new ArrayList<>();

    /** Set to a base url: a failed caching switches to it and caches again. */
    String retryWith;

    /**
     * On the first failure with retryWith set, the base URL is switched and the same screen cached
     * again; retryWith is cleared before the retry, so a second failure is only recorded.
     */
    public void adCachingResult(String screen, boolean success, double vc, String message) {
        results.add(screen + "|" + success + "|" + vc + "|" + message);
        if (!success && retryWith != null) {
            AppConfig.setBaseUrl(retryWith);
            retryWith = null;
            PokktAds.cacheAd(screen, this);
        }
    }

    public void adDisplayedResult(String screen, boolean success, String message) {
    }

    public void adClosed(String screen, boolean gratified) {
    }

    public void adClicked(String screen) {
    }

    public void adGratified(String screen, double vc) {
    }

    /**
     * Counts the results before asking, so the entry returned is the first one added by this
     * request.
     */
    String cache(String screen) {
        int n = results.size();
        PokktAds.cacheAd(screen, this);
        TestHost.await(() -> results.size() > n);
        return results.get(n);
    }

    void fails(String screen, String end) {
        String result = cache(screen);
        // A failure has vc 0.0 and wraps the per-network failures as "failed to get ad with
        // [...]"; end is the reason it must close with, e.g. the server's "No campaign for screen
        // NoAdScreen".
        assertTrue(result, result.startsWith(screen + "|false|0.0|failed to get ad with [") && result.endsWith(end));
    }

    static int count(String text) {
        return TestHost.server().requestsContaining(text).size();
    }

    @Test
    public void setupFetchesNetworksAndCachesAds() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.sample.game";
        // The package is installed in the shadow package manager, and AppFilter's static caches
        // are emptied so no earlier test's packages or counts remain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        AppFilter.installedPackages.clear();
        AppFilter.packageCategories.clear();
        AppFilter.categoryCounts.clear();
        // With logFile null and debugging on, the setup below writes a log file; the finally block
        // resets the logger whether or not the check passes.
        Logger.logFile = null;
        PokktAds.Debugging.shouldDebug(RuntimeEnvironment.getApplication(), true);
        Activity activity;
        try {
            activity = TestHost.setUp();
            assertTrue(new String(Files.readAllBytes(Logger.getLogFile().toPath())).contains("ad networks ready: 2"));
        } finally {
            Logger.setup(null, false);
        }
        List<AdNetwork> networks = AdSdk.getInstance().getAdNetworks();
        // The first network must be a PokktNetwork and the second a GoogleAdNetwork.
        assertTrue(networks.get(0) instanceof PokktNetwork && networks.get(1) instanceof GoogleAdNetwork);
        assertEquals(HttpMethod.POST, ApiRegistry.getInstance().getEndpoint("post_categories_count").getMethod());
        SdkSettings settings = SdkSettings.getInstance(activity);
        assertEquals("10000", settings.getString("networkTimeout", ""));
        // The install notice, the package count and the categories post are awaited rather than
        // checked at once.
        TestHost.await(() -> settings.isAppInstallNotified() && settings.getPackageCount() == 2
                && count("/api/post_categories_count") == 1);

        PokktAds.setThirdPartyUserId("u7");
        PokktAdViewConfig viewConfig = new PokktAdViewConfig();
        PokktAds.setAdPlayerViewConfig(viewConfig);
        // The view config is stored as the same object, not a copy.
        assertSame(viewConfig, AdSdk.getInstance().getSettings());
        MoPubWrapper.initGDPR(Collections.singletonMap(MoPubWrapper.GDPR_APPLICABLE, "true"));
        // After initGDPR with GDPR applicable and setGDPR, the consent PokktAds returns must be
        // AdSdk's own and restricted.
        MoPubWrapper.setGDPR();
        assertSame(AdSdk.getInstance().getConsentInfo(), PokktAds.getDataAccessConsent());
        assertTrue(PokktAds.getDataAccessConsent().isGDPRRestricted());

        // a second setup and a cache request while the list is in flight share one fetch; the
        // install is not notified again
        TestHost.server().requests.clear();
        PokktAds.setPokktConfig("testApp", "testKey", activity);
        PokktAds.setPokktConfig("testApp", "testKey", activity);
        assertEquals("VideoScreen|true|10.0|", cache("VideoScreen"));
        TestHost.await(() -> count("/api/post_categories_count") == 1);
        assertEquals(1, count("/api/adnetworks"));
        assertEquals(0, count("/api/app_install_tracker"));
        // userId=u7 shows that the third-party id set above is sent on the ad request.
        assertEquals(1, count("/api/ad?userId=u7&screen=VideoScreen"));
        assertEquals(1, count("/media/video.mp4"));

        fails("NoAdScreen", "! No campaign for screen NoAdScreen");
        fails("FilteredScreen", "! Invalid Campaign");
        // The filtered campaign still fires its cpiFilter tracker, and the tracker under /fail is
        // reported to failed_tracker with its encoded url.
        TestHost.await(() -> count("/track/cpiFilter?ad=cpi1") == 1
                && count("/api/failed_tracker?") == 1 && count("fail%2FcpiFilter%3Fad%3Dcpi1&clickUrl=") == 1);

        networks = AdSdk.getInstance().getAdNetworks();
        // Pointing the first network's adUrl at /fail gets a 500; the message must end with the
        // request description and an empty reason after the "! ".
        networks.get(0).getAdNetworkInfo().adUrl = TestHost.server().getBaseUrl().replace("/api/", "/fail/ad");
        fails("InterstitialScreen", "fullScreen: true]! ");
        // With the interstitial flag cleared on every network, the result names the unsupported
        // request: screen, format INTERSTITIAL, rewarded false and fullScreen true.
        for (AdNetwork network : networks) {
            network.getAdNetworkInfo().setInterstitialFlag(0);
        }
        assertEquals("InterstitialScreen|false|0.0|no ad network supports [screen: InterstitialScreen, format: "
                + "INTERSTITIAL, rewarded: false, fullScreen: true]", cache("InterstitialScreen"));
    }

    @Test
    public void cachingRetriedAfterAFailedSetupSucceeds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // server() also sets the base URL to the working one, so the switch to /fail/ must come
        // after it.
        retryWith = TestHost.server().getBaseUrl();
        AppConfig.setBaseUrl(retryWith.replace("/api/", "/fail/"));
        // There is no TestHost.setUp here, so the SDK instance is reset by hand, and this setup's
        // network fetch hits /fail and fails.
        AdSdk.instance = null;
        PokktAds.setPokktConfig("testApp", "testKey", activity);
        PokktAds.cacheAd("VideoScreen", this);
        TestHost.await(() -> results.size() == 2);
        // The first caching fails with the failed network fetch; the delegate then switches the
        // URL back, and the retry caches with vc 10.0.
        assertEquals("[VideoScreen|false|0.0|failed to get ad-networks , VideoScreen|true|10.0|]", results.toString());
    }
}
