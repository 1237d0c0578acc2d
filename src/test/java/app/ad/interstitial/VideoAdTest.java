/*
 * Robolectric tests that take a video ad from PokktAds.cacheAd and showAd through PokktAdActivity
 * and its VideoAdPresenter. They advance the main looper to stand in for playback, then check the
 * requests TestHost's server records and the delegate callbacks collected in calls. Each
 * interstitial test starts with show, which caches the ad, pulls the launch intent and optionally
 * edits its Ad extra. It then registers the shadow media for the cache path before building the
 * activity, so the player finds its duration when it opens the file. The helpers play, screen,
 * playing, hits and dialogButton then drive or read the shared controller, activity and presenter
 * fields.
 */
package app.ad.interstitial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pokkt.PokktAds;
import com.pokkt.TestHost;
import com.pokkt.sdk.PokktAdActivity;
import com.pokkt.sdk.models.PokktAdViewConfig;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.AdSdk;
import app.ad.verification.AdManager;
import app.campaign.CampaignConfig;
import app.data.SdkSettings;
import app.model.ad.Ad;
import app.sdk.core.analytics.video.AdTracking;
import app.sdk.core.player.PlaybackRegistry;
import app.sdk.core.player.ViewerPresencePlayer;
import app.sdk.core.ui.view.layout.VideoScreenLayout;
import app.sdk.core.ui.view.layout.VpaidControls;
import app.sdk.tracker.CpiFilter;
import app.tracking.TrackingEvent;

/** A cached video ad shown through PokktAds.showAd in PokktAdActivity, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    /**
     * One string per delegate callback, so a test can assert both which callbacks came and in what
     * order; tests that show twice clear it in between.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Successful display reports an empty message, which is why the assertions expect "displayed
     * VideoScreen true " with a trailing space.
     */
    final PokktAds.PokktAdDelegate delegate = new PokktAds.PokktAdDelegate() {
        public void adCachingResult(String s, boolean ok, double vc, String m) { calls.add("cached " + ok); }
        public void adDisplayedResult(String s, boolean ok, String m) { calls.add("displayed " + s + " " + ok + " " + m); }
        public void adClosed(String s, boolean g) { calls.add("closed " + s + " " + g); }
        public void adClicked(String s) { calls.add("clicked " + s); }
        public void adGratified(String s, double vc) { calls.add("gratified " + s + " " + vc); }
    };
    /**
     * 20000 ms duration with no preparation delay; a test may replace it or schedule an error on
     * it before calling show, since show registers whatever this field holds.
     */
    ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(20000, 0);
    ActivityController<PokktAdActivity> controller;
    PokktAdActivity activity;
    /**
     * Reassigned after a replay, because controller.newIntent leaves the activity with a new
     * presenter.
     */
    VideoAdPresenter p;

    /** Caches and shows the VideoScreen ad (edited first when edit is given) with a 20 s video. */
    void show(Consumer<Ad> edit) {
        Activity host = TestHost.setUp();
        PokktAds.cacheAd("VideoScreen", delegate);
        // Waits for the caching callback to report success before showAd is called.
        TestHost.await(() -> calls.contains("cached true"));
        PokktAds.showAd("VideoScreen", delegate, null);
        // Robolectric records the started activity instead of launching it, so the test builds
        // PokktAdActivity itself from the recorded intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PokktAdActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra("AD_CONFIG"));
        Ad ad = (Ad) intent.getSerializableExtra("AD_CAMPAIGN");
        CampaignConfig net = (CampaignConfig) intent.getSerializableExtra("AD_NETWORK_INFO");
        // The edited campaign is put back into the intent, so any edit reaches the activity, which
        // reads it from the extras.
        if (edit != null) {
            edit.accept(ad);
            intent.putExtra("AD_CAMPAIGN", ad);
        }
        // Gives the shadow player a duration and timeline for the exact cached file path the
        // presenter will open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.buildCachePath(host, net.getBundle())), media);
        // setup() runs the activity through create, start, resume and visible, so playback can
        // begin on the next looper idle.
        controller = Robolectric.buildActivity(PokktAdActivity.class, intent).setup();
        activity = controller.get();
        p = (VideoAdPresenter) activity.presenter;
    }

    /** The app holds CAMERA and the device has a front camera; gives the face-detection listener the player set. */
    Camera.FaceDetectionListener faces() {
        Camera camera = ((ViewerPresencePlayer) PlaybackRegistry.current).camera;
        // Reads the listener the player set on the Camera by reflection, so tests can feed face
        // detections to it directly.
        return ReflectionHelpers.getField(camera, "mFaceListener");
    }

    static void frontCamera() {
        // Without this permission and front camera, PlaybackRegistry.current stays null, as
        // skipRulesConfirmDialogAndBackButton checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    void play(long ms) {
        // idleFor moves the paused main looper's clock forward, running the posted tasks and
        // shadow-player events due within that span. For example, play(6000) advances playback by
        // six seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    VideoScreenLayout screen() {
        return p.adView.getScreenLayout();
    }

    boolean playing() {
        return p.adView.getPokktVideoView().isPlaying();
    }

    static int hits(String text) {
        // Counts every recorded request whose text contains the fragment, so "at=2000" matches any
        // progress tracker carrying that offset.
        return TestHost.server().requestsContaining(text).size();
    }

    static void awaitHit(String text) {
        // Trackers go out asynchronously, so tests wait for at least one hit rather than checking
        // at once.
        TestHost.await(() -> hits(text) > 0);
    }

    void dialogButton(int which) {
        ((AlertDialog) p.skipDialog).getButton(which).performClick();
        // Lets the resume or close that the button posts run before the caller asserts.
        play(10);
    }

    @Test
    public void showsVideoAdFromShowAdToAdClosed() {
        show(null);
        // 100 ms is enough for the player to prepare and start.
        play(100);
        assertTrue(playing());
        // The impression-time trackers and the overlay image are all requested once playback
        // starts.
        for (String t : new String[]{"/track/impression", "/track/start", "/track/creativeView", "/track/nielsen?ci=client1",
                "/media/overlay.png"}) {
            awaitHit(t);
        }
        assertTrue(calls.contains("displayed VideoScreen true "));
        assertTrue(AdManager.getInstance().isSessionActive());
        ImageView overlay = (ImageView) ((ViewGroup) p.adView.getOverlayView()).getChildAt(0);
        TestHost.await(() -> overlay.getDrawable() != null);
        // The skip button is hidden at 0.1 s and shown by 6.1 s; by then the overlay has also been
        // removed.
        assertEquals(View.GONE, screen().getPokktSkipButton().getVisibility());
        play(6000);
        assertEquals(View.VISIBLE, screen().getPokktSkipButton().getVisibility());
        assertNull(p.adView.getOverlayView()); // gone after its 3 s
        // At 6.1 s of 20 s, the progress offsets 2000 and 6000 and the first quartile at 5 s have
        // all fired.
        awaitHit("at=2000");
        awaitHit("/track/firstQuartile");
        awaitHit("at=6000");
        screen().getPokktAudioStateButton().performClick();
        awaitHit("/track/mute");
        screen().getPokktAudioStateButton().performClick();
        awaitHit("/track/unmute");
        // the volume keys: media volume at 0 mutes the video
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // With stream volume 0, a volume key-up unchecks the audio button and marks the tracker
        // muted; the session payload later reports muted true.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(screen().getPokktAudioStateButton().isChecked());
        assertTrue(AdTracking.getInstance().getTracker().muted);
        // feedback: the form pauses the video, cancel resumes it
        p.adView.getPokktFeedbackLayout().infoButton.performClick();
        assertFalse(playing());
        p.adView.getPokktFeedbackLayout().form.cancelButton.performClick();
        assertTrue(playing());
        // A click-through opens an ACTION_VIEW intent, sends the click tracker and reports
        // adClicked.
        screen().getPokktClickThroughView().performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("/click/video1"));
        awaitHit("/track/click?");
        assertTrue(calls.contains("clicked VideoScreen"));
        // A lifecycle pause and resume must leave the video playing again.
        controller.pause().resume();
        assertTrue(playing());
        // Advances to 21.1 s, past the 20 s end, so completion and gratification fire.
        play(15000);
        for (String t : new String[]{"/track/midpoint", "/track/thirdQuartile", "/track/complete", "/track/gratify"}) {
            awaitHit(t);
        }
        // The delegate receives the reward value 10.0.
        assertTrue(calls.contains("gratified VideoScreen 10.0"));
        // replay mode keeps the screen open with the replay button
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, screen().getImgViewReplay().getVisibility());
        // After completion, back closes the ad. The close tracker's status is empty because no
        // camera player logged anything.
        activity.onBackPressed();
        awaitHit("/track/close?ad=video1&status=");
        assertTrue(calls.contains("closed VideoScreen true"));
        assertTrue(activity.isFinishing());
        assertFalse(AdManager.getInstance().isSessionActive());
        awaitHit("/api/session_tracker");
        String session = TestHost.server().requestsContaining("/api/session_tracker").get(0);
        // The session payload is URL-encoded JSON; the check looks for the completion event at
        // position 20000 with muted true.
        assertTrue(session.contains("AD_EVT_COMPLETE%22%2C%22position%22%3A20000%2C%22muted%22%3Atrue"));
    }

    @Test
    public void skipRulesConfirmDialogAndBackButton() {
        // the server sends no player texts: the host's own show
        PokktAdViewConfig texts = new PokktAdViewConfig();
        texts.skipTimerMessage = "Skip in ## s";
        texts.incentiveMessage = "Reward in ## s";
        texts.skipConfirmMessage = "No reward. Skip?";
        texts.skipConfirmYesLabel = "Skip";
        show(ad -> {
            SdkSettings.getInstance(RuntimeEnvironment.getApplication()).prefs.edit().remove("skipTimerMessage")
                    .remove("incentiveText").remove("skipConfirmMessage").remove("skipConfirmYesLabel").commit();
            PokktAds.setAdPlayerViewConfig(texts);
        });
        assertNull(PlaybackRegistry.current); // no CAMERA permission: the viewer is not followed
        // At 3 s the countdown text is shown while the skip button is still hidden.
        play(3000);
        assertEquals(View.VISIBLE, screen().getPokktSkipText().getVisibility());
        assertEquals(View.GONE, screen().getPokktSkipButton().getVisibility());
        // the countdown truncates; a non-rewarded ad gets the skip button at once
        p.updateProgress(3200, 20000);
        assertEquals("Skip in 1 s", screen().getPokktSkipText().getText().toString());
        // A non-rewarded ad gets its skip button as soon as progress is reported.
        p.config.isRewarded = false;
        p.updateProgress(3200, 20000);
        assertEquals(View.VISIBLE, screen().getPokktSkipButton().getVisibility());
        p.config.isRewarded = true;
        // The reward counts down to the end of the video: 20000 - 7400 = 12600 ms, truncated to
        // 12.
        p.updateProgress(7400, 20000);
        assertEquals("Reward in 12 s", screen().getPokktIncentText().getText().toString());
        // Back before the skip time neither opens the dialog nor pauses playback.
        activity.onBackPressed(); // before the skip time back is ignored
        assertNull(p.skipDialog);
        assertTrue(playing());
        // skip time -1 disables skipping; 0 takes the player's default only when skipping is allowed
        Ad ad = p.ad;
        // The first configureSkipTime leaves -1 unskippable; a second call then yields the player
        // default of 10.
        ad.setSkipTime(-1);
        p.configureSkipTime();
        assertFalse(p.isSkippable());
        p.configureSkipTime();
        assertEquals(10, ad.getSkipTime());
        ad.setSkipTime(0);
        // A skip time of 0 with skipping disallowed stays unskippable.
        p.settings.setShouldAllowSkip(false);
        p.configureSkipTime();
        assertFalse(p.isSkippable());
        ad.setSkipTime(5);
        // confirm modes, at 3 s
        SdkSettings s = SdkSettings.getInstance(activity);
        // At about 3 s with skip time 5, mode -1 never confirms. Mode 1 confirms unless a reward
        // text is set and its reward time (2 s) has already passed.
        s.put("skipMode", -1);
        assertFalse(p.shouldShowSkipConfirm());
        s.put("skipMode", 1);
        assertTrue(p.shouldShowSkipConfirm());
        ad.rewardText = "## s";
        ad.rewardSeconds = 2;
        assertFalse(p.shouldShowSkipConfirm());
        ad.rewardSeconds = 4;
        assertTrue(p.shouldShowSkipConfirm());
        // Mode 0 confirms only when the skip-confirm setting is on and the reward time (4 s here)
        // has not been reached.
        s.put("skipMode", 0);
        assertTrue(p.shouldShowSkipConfirm());
        p.settings.setShouldSkipConfirm(false);
        assertFalse(p.shouldShowSkipConfirm());
        p.settings.setShouldSkipConfirm(true);
        ad.rewardSeconds = 2;
        assertFalse(p.shouldShowSkipConfirm());
        ad.rewardSeconds = 0;
        // The skip time has passed by about 6 s, so back now asks for confirmation instead of
        // being ignored.
        play(3000);
        activity.onBackPressed(); // after the skip time back asks to skip
        assertTrue(p.skipDialog.isShowing());
        // The message and positive label come from the host texts; the negative label is "No".
        assertEquals("No reward. Skip?", shadowOf((AlertDialog) p.skipDialog).getMessage().toString());
        assertEquals("Skip", ((AlertDialog) p.skipDialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", ((AlertDialog) p.skipDialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // An open dialog pauses playback; "No" resumes it, and confirming from the skip button
        // skips without reward.
        assertFalse(playing());
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(playing());
        screen().getPokktSkipButton().performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        awaitHit("/track/skip");
        assertTrue(calls.contains("closed VideoScreen false"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkAdBlocksResumeDuringSkipConfirmAndRewardsPartialWatch() {
        show(ad -> {
            ad.networkAd = true;
            ad.rewardText = "## s";
            ad.rewardSeconds = 8;
        });
        // Setting networkAd makes the activity use NetworkVideoAdPresenter.
        assertTrue(p instanceof NetworkVideoAdPresenter);
        play(5500);
        // At 5.5 s the reward time of 8 s is not yet reached, so the skip asks for confirmation.
        screen().getPokktSkipButton().performClick();
        assertTrue(p.skipDialog.isShowing());
        // While the dialog is open, resume is refused even when asked for directly.
        assertFalse(p.isResumeAllowed());
        p.tryResumePlayback();
        assertFalse(playing());
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(playing());
        // Playback reaches about 8.5 s, past the 8 s reward time, so the next skip is rewarded and
        // closes the ad at once.
        play(3000);
        screen().getPokktSkipButton().performClick(); // past the reward time: no confirm, rewarded
        awaitHit("/track/skip");
        assertTrue(calls.contains("gratified VideoScreen 10.0"));
        assertTrue(calls.contains("closed VideoScreen true"));
        assertFalse(AdManager.getInstance().isSessionActive());
    }

    @Test
    public void quartileCursorProgressOffsetsStatusLogAndFeedbackClose() {
        // The front camera makes the player follow the viewer; the finally block clears the static
        // registry so the next test does not see this player.
        frontCamera();
        try {
            show(null);
            play(100);
            // recording mode "2": the camera sees no face (twice: one entry), the video pauses with
            // the idle text, then a face, and it plays on
            faces().onFaceDetection(new Camera.Face[0], null);
            // Two empty detections in a row add a single "0" entry to the log and pause once.
            faces().onFaceDetection(new Camera.Face[0], null);
            assertFalse(playing());
            assertEquals(View.VISIBLE, screen().getPokktIdleText().getVisibility());
            assertEquals("Video paused. Tap to continue", screen().getPokktIdleText().getText().toString());
            faces().onFaceDetection(new Camera.Face[]{new Camera.Face()}, null);
            assertTrue(playing());
            assertEquals(View.GONE, screen().getPokktIdleText().getVisibility());
            // One entry per state change, each followed by a comma: no face gives 0, then a face
            // gives 1.
            assertEquals("0,1,", p.playbackStatusLog.toString());
            Camera camera = ((ViewerPresencePlayer) PlaybackRegistry.current).camera;
            // quartiles: none without a duration, then one per call in order however far the jump
            p.trackQuartiles(16000, 0);
            assertEquals(0, p.qIndex);
            for (int i = 1; i <= 4; i++) {
                p.trackQuartiles(16000, 20000);
                assertEquals(Math.min(i, 3), p.qIndex);
            }
            // every progress offset passed goes out, each once
            p.trackProgress(12000);
            List<CpiFilter> progress = p.trackers.get(TrackingEvent.VIDEO_EVENT_PROGRESS.getLabel());
            assertTrue(progress.get(0).isFired() && progress.get(1).isFired());
            for (String t : new String[]{"/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "at=2000", "at=6000"}) {
                awaitHit(t);
            }
            // a submitted feedback form counts as a skip and closes the ad
            VpaidControls feedback = p.adView.getPokktFeedbackLayout();
            feedback.infoButton.performClick();
            feedback.form.reviewField.setText("loud");
            // Submitting feedback posts the review with the offer id, then skips and closes. The
            // close status carries the log "0,1,", stored on the ad without the trailing comma.
            feedback.form.submitButton.performClick();
            awaitHit("offerId=offer-video1");
            assertTrue(TestHost.server().requestsContaining("POST /api/submit_feedback").get(0).contains("review=loud"));
            awaitHit("/track/skip");
            awaitHit("/track/close?ad=video1&status=0,1,");
            assertTrue(activity.isFinishing());
            assertEquals("0,1", p.ad.playbackStatusLog);
            // Closing releases the camera and clears the registry.
            assertTrue(shadowOf(camera).isReleased());
            assertNull(PlaybackRegistry.current);
            // a closed campaign resets the cursor and drops every tracker
            p.markCampaignClosed();
            assertEquals(0, p.qIndex);
            progress.get(0).setFired(false);
            p.trackProgress(12000);
            assertFalse(progress.get(0).isFired());
        } finally {
            PlaybackRegistry.current = null;
        }
    }

    @Test
    public void playbackErrors() {
        // a media error mid-play closes the shown ad without reward and drops the cached file
        media.scheduleErrorAtOffset(8000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        frontCamera();
        // Recording mode "1" only logs an empty detection ("0,") and keeps playing.
        show(ad -> ad.recordingMode = "1");
        File file = new File(p.ad.buildCachePath(activity, p.networkInfo.getBundle()));
        play(100);
        faces().onFaceDetection(new Camera.Face[0], null); // recording mode "1": logged, plays on
        assertTrue(playing());
        play(9000);
        awaitHit("/track/playError");
        awaitHit("/track/close?ad=video1&status=0,");
        assertTrue(calls.contains("closed VideoScreen false"));
        assertFalse(calls.toString().contains("gratified"));
        assertTrue(activity.isFinishing());
        // The error deletes the cached file; the session still reports the 20000 ms duration.
        TestHost.await(() -> !file.exists());
        awaitHit("/api/session_tracker");
        assertTrue(TestHost.server().requestsContaining("/api/session_tracker").get(0).contains("%22duration%22%3A20000"));
        // a video that can be neither cached nor streamed fails the display
        calls.clear();
        // This URL points the video at the test server's /fail/ path; the shadow player throws an
        // IOException for it, so the video can be neither cached nor streamed.
        String url = TestHost.server().getBaseUrl().replace("/api/", "/fail/video.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not found"));
        show(ad -> ad.videoUrl = url);
        awaitHit("/track/fileError");
        // its close tracker carries its own (empty) playback log
        TestHost.await(() -> TestHost.server().requests.contains("GET /track/close?ad=video1&status="));
        assertTrue(calls.contains("displayed VideoScreen false ad could not be shown"));
        assertTrue(activity.isFinishing());
        // its session carries its own duration, not the previous ad's
        awaitHit("/api/session_tracker");
        assertTrue(TestHost.server().requestsContaining("/api/session_tracker").get(0).contains("%22duration%22%3A0%2C"));
    }

    @Test
    public void replayPlaysTheAdAgainInTheSameActivityThenCloses() {
        show(null);
        play(21000);
        awaitHit("/track/complete");
        screen().getImgViewReplay().performClick();
        // Replay starts a new intent that is delivered to the same activity, so the presenter is
        // re-read.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        p = (VideoAdPresenter) activity.presenter;
        play(100);
        assertTrue(playing());
        assertFalse(activity.isFinishing());
        // Across both runs the ad is displayed and gratified only once.
        activity.onBackPressed(); // the replayed run is marked closed: back closes it
        assertEquals("[cached true, displayed VideoScreen true , gratified VideoScreen 10.0, closed VideoScreen true]",
                calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completionWithoutReplayGratifiesAndCloses() {
        // A 4 s video, registered by show, so play(5000) reaches its end.
        media = new ShadowMediaPlayer.MediaInfo(4000, 0);
        show(ad -> ad.replayMode = Ad.ReplayMode.REPLAY_MODE_NONE);
        play(5000);
        awaitHit("/track/complete");
        awaitHit("/track/close");
        assertEquals("[cached true, displayed VideoScreen true , gratified VideoScreen 10.0, closed VideoScreen true]",
                calls.toString());
        assertTrue(activity.isFinishing());
        // without a gratification tracker no reward is given, and the close says so
        calls.clear();
        show(ad -> {
            ad.replayMode = Ad.ReplayMode.REPLAY_MODE_NONE;
            // Removing the gratification tracker means completion gives no reward and the close
            // reports false.
            ad.trackers.remove("adGratify");
        });
        play(5000);
        awaitHit("/track/close");
        assertEquals("[cached true, displayed VideoScreen true , closed VideoScreen false]", calls.toString());
    }

    @Test
    public void nativeAdSendsItsOwnSessionWhenItClosesOrIsDestroyed() {
        // Returns the 20 s media for any data source, since native ads are not started through
        // show.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> media);
        Activity host = TestHost.setUp();
        List<PokktNativeAd> ready = new ArrayList<>();
        PokktAds.NativeAdsDelegate nd = new PokktAds.NativeAdsDelegate() {
            public void adReady(String s, PokktNativeAd ad) { ready.add(ad); }
            public void adFailed(String s, String m) { calls.add("failed " + m); }
            public void adClosed(String s, boolean g) { calls.add("closed " + s); }
        };
        // played inline to its end
        PokktAds.requestNativeAd("NativeScreen", nd);
        TestHost.await(() -> ready.size() == 1);
        // Playback starts when the media view's play image, found by its tag, is clicked.
        ready.get(0).getMediaView(host).findViewWithTag("pokkt_tag_os_play_image").performClick();
        play(21000);
        // Playing inline to the end reports adClosed and sends exactly one session.
        TestHost.await(() -> calls.contains("closed NativeScreen") && hits("/api/session_tracker") == 1);
        // destroyed mid-play
        PokktAds.requestNativeAd("NativeScreen", nd);
        TestHost.await(() -> ready.size() == 2);
        ready.get(1).getMediaView(host).findViewWithTag("pokkt_tag_os_play_image").performClick();
        play(2000);
        // Destroying the ad mid-play sends a second session, marked AD_TYPE_NATIVE.
        ready.get(1).destroy();
        TestHost.await(() -> hits("/api/session_tracker") == 2);
        assertTrue(TestHost.server().requestsContaining("/api/session_tracker").get(1).contains("AD_TYPE_NATIVE"));
    }
}
