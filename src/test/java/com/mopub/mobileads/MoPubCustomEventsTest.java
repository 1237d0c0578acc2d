package com.mopub.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.PokktAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AdSdk;
import app.ad.interstitial.VideoAdPresenter;

@RunWith(RobolectricTestRunner.class)
public class MoPubCustomEventsTest {
    final List<String> ev = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = TestHost.setUp();
    }

    static Map<String, String> extras(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    void await(int n) {
        TestHost.await(() -> ev.size() >= n);
    }

    PokktAdActivity open() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PokktAdActivity.class, intent).setup().get();
    }

    @Test
    public void interstitialThroughTheHost() {
        PokktMoPubCustomInterstitial ci = new PokktMoPubCustomInterstitial();
        ci.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() { ev.add("loaded"); }
            public void onInterstitialFailed(MoPubErrorCode e) { ev.add("failed " + e); }
            public void onInterstitialShown() { ev.add("shown"); }
            public void onInterstitialClicked() { ev.add("clicked"); }
            public void onInterstitialDismissed() { ev.add("dismissed"); }
        }, new HashMap<>(), extras("POKKT_APP_ID", "app1", "POKKT_SEC_KEY", "key1", "SCREEN", "InterstitialScreen",
                "POKKT_DEBUG", "true", "POKKT_THIRD_PARTY_USERID", " u7 ", "POKKT_GDPR_APPLICABLE", "true"));
        await(1);
        System.out.println("EV1 " + ev + " " + AdSdk.getInstance().getThirdPartyUserId() + " " + PokktAds.getDataAccessConsent().isGDPRRestricted());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ci.showInterstitial();
        org.robolectric.android.controller.ActivityController<PokktAdActivity> c = Robolectric.buildActivity(PokktAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        PokktAdActivity a = c.get();
        TestHost.await(() -> true);
        System.out.println("EV2 " + ev);
        VideoAdPresenter p = (VideoAdPresenter) a.presenter;
        p.adView.findViewWithTag("pokkt_tag_clickthrough_button").performClick();
        TestHost.await(() -> true);
        System.out.println("EV3 " + ev);
        c.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        TestHost.await(() -> true);
        System.out.println("EV4 " + ev);
        a.onBackPressed();
        TestHost.await(() -> true);
        System.out.println("EV5 " + ev);
    }
}
