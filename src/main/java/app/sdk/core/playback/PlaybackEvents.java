package app.sdk.core.playback;

import android.media.MediaPlayer;

/**
 * Callbacks from the video view (PokktVideoView) to the presenter that plays the ad.
 */
public interface PlaybackEvents {

    /** The media player is ready; called just before onPrepared. */
    void onPlaybackReady();

    void onPrepared(MediaPlayer player);

    void onCompletion();

    /** MediaPlayer info codes, e.g. MEDIA_INFO_BUFFERING_START / MEDIA_INFO_BUFFERING_END. */
    void onInfo(int what);

    /** 100 means playback runs with a full buffer again (after a resume), below 100 it stalls. */
    void onBufferUpdate(int percent);

    /** The player could not start; playback may still go on. */
    void onVideoError();

    /** The player failed for good. */
    void onPlaybackError(String error);

    void onVolumeChanged(boolean enabled);

    /** Playback went on after a pause. */
    void onResume();

    /** Playback was paused. */
    void onPause();
}
