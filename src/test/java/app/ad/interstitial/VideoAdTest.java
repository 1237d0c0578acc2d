package app.ad.interstitial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.PokktAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.AdSdk;
import app.ad.verification.AdManager;
import app.campaign.CampaignConfig;
import app.data.SdkSettings;
import app.model.ad.Ad;
import app.sdk.core.player.PlaybackListener;
import app.sdk.core.player.PlaybackRegistry;
import app.sdk.core.ui.view.layout.VideoScreenLayout;

/** Job 3: a cached video ad shown through PokktAds.showAd in PokktAdActivity, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    final List<String> calls = new ArrayList<>();
    final PokktAds.PokktAdDelegate delegate = new PokktAds.PokktAdDelegate() {
        public void adCachingResult(String s, boolean ok, double vc, String m) { calls.add("cached " + ok); }
        public void adDisplayedResult(String s, boolean ok, String m) { calls.add("displayed " + s + " " + ok + " " + m); }
        public void adClosed(String s, boolean g) { calls.add("closed " + s + " " + g); }
        public void adClicked(String s) { calls.add("clicked " + s); }
        public void adGratified(String s, double vc) { calls.add("gratified " + s + " " + vc); }
    };
    ActivityController<PokktAdActivity> controller;
    PokktAdActivity activity;
    VideoAdPresenter p;

    /** Caches and shows the VideoScreen ad (edited first when edit is given) with a 20 s video. */
    void show(Consumer<Ad> edit) {
        Activity host = TestHost.setUp();
        PokktAds.cacheAd("VideoScreen", delegate);
        TestHost.await(() -> calls.contains("cached true"));
        PokktAds.showAd("VideoScreen", delegate, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PokktAdActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra("AD_CONFIG"));
        Ad ad = (Ad) intent.getSerializableExtra("AD_CAMPAIGN");
        CampaignConfig net = (CampaignConfig) intent.getSerializableExtra("AD_NETWORK_INFO");
        if (edit != null) {
            edit.accept(ad);
            intent.putExtra("AD_CAMPAIGN", ad);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.buildCachePath(host, net.getBundle())),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        controller = Robolectric.buildActivity(PokktAdActivity.class, intent).setup();
        activity = controller.get();
        p = (VideoAdPresenter) activity.presenter;
    }

    void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    VideoScreenLayout screen() {
        return p.adView.getScreenLayout();
    }

    boolean playing() {
        return p.adView.getPokktVideoView().isPlaying();
    }

    static int hits(String text) {
        return TestHost.server().requestsContaining(text).size();
    }

    static void awaitHit(String text) {
        TestHost.await(() -> hits(text) > 0);
    }

    void dialogButton(int which) {
        ((AlertDialog) p.skipDialog).getButton(which).performClick();
        play(10);
    }

    @Test
    public void showsVideoAdFromShowAdToAdClosed() {
        show(null);
        play(100);
        assertTrue(playing());
        for (String t : new String[]{"/track/impression", "/track/start", "/track/creativeView", "/track/nielsen?ci=client1",
                "/media/overlay.png"}) {
            awaitHit(t);
        }
        assertTrue(calls.contains("displayed VideoScreen true "));
        assertTrue(AdManager.getInstance().isSessionActive());
        assertEquals(View.GONE, screen().getPokktSkipButton().getVisibility());
        play(6000);
        assertEquals(View.VISIBLE, screen().getPokktSkipButton().getVisibility());
        awaitHit("at=2000");
        awaitHit("/track/firstQuartile");
        awaitHit("at=6000");
        screen().getPokktAudioStateButton().performClick();
        awaitHit("/track/mute");
        screen().getPokktAudioStateButton().performClick();
        awaitHit("/track/unmute");
        // feedback: the form pauses the video, cancel resumes it
        p.adView.getPokktFeedbackLayout().infoButton.performClick();
        assertFalse(playing());
        p.adView.getPokktFeedbackLayout().form.cancelButton.performClick();
        assertTrue(playing());
        screen().getPokktClickThroughView().performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("/click/video1"));
        awaitHit("/track/click?");
        assertTrue(calls.contains("clicked VideoScreen"));
        controller.pause().resume();
        assertTrue(playing());
        play(15000);
        for (String t : new String[]{"/track/midpoint", "/track/thirdQuartile", "/track/complete", "/track/gratify"}) {
            awaitHit(t);
        }
        assertTrue(calls.contains("gratified VideoScreen 10.0"));
        // replay mode keeps the screen open with the replay button
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, screen().getImgViewReplay().getVisibility());
        activity.onBackPressed();
        awaitHit("/track/close?ad=video1&status=");
        assertTrue(calls.contains("closed VideoScreen true"));
        assertTrue(activity.isFinishing());
        assertFalse(AdManager.getInstance().isSessionActive());
        awaitHit("/api/session_tracker");
        assertTrue(TestHost.server().requestsContaining("/api/session_tracker").get(0).contains("AD_EVT_COMPLETE"));
    }
}
