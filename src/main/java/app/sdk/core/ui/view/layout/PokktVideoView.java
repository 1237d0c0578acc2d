package app.sdk.core.ui.view.layout;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import app.ad.interstitial.VideoAdPresenter;
import app.sdk.core.playback.PlaybackEvents;
import app.sdk.core.tracking.PlayerState;

/**
 * The ad's video surface. It drives its own MediaPlayer and reports the player's callbacks
 * (prepared, completion, error, info) and its pause/resume to the PlaybackEvents listener.
 * start() before the player is prepared records the wish to play; playback begins once prepared.
 */
public class PokktVideoView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        SurfaceHolder.Callback {

    /** Wanted state: play or pause; null before the first request. */
    public PlayerState playerState;
    /** Set once the player reported an error. */
    public boolean errorOccurred;
    public MediaPlayer player;
    public boolean preparing, prepared, startedOnce;
    public boolean audioEnabled = true;
    public PlaybackEvents events;
    public VideoAdPresenter presenter;
    /** Last known position and the duration (ms), kept after the player is released. */
    public int position, duration;
    /** Width / height of the video, 0 when unknown; fill crops instead of fitting. */
    public float aspectRatio;
    public boolean fill;

    public PokktVideoView(Context context) {
        super(context);
        setTag("pokkt_tag_video_view");
        getHolder().addCallback(this);
    }

    public void setEventListener(PlaybackEvents events) {
        this.events = events;
    }

    public void setPresenter(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    /** Starts the presenter's playback (the inline play button). */
    public void beginPlayback() {
        if (presenter != null) {
            presenter.startPlayback();
        }
    }

    /** Opens the media and prepares it; a source that cannot be opened throws. */
    @Override
    public void setVideoURI(Uri uri) {
        releasePlayer();
        errorOccurred = false;
        startedOnce = false;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        try {
            player.setDataSource(getContext(), uri);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
            preparing = true;
        } catch (Exception e) {
            releasePlayer();
            throw new IllegalStateException("cannot open video " + uri, e);
        }
    }

    public void setVideoPlayerState(PlayerState state) {
        if (state == PlayerState.VIDEO_PLAYER_PLAY) {
            start();
        } else if (state == PlayerState.VIDEO_PLAYER_PAUSE) {
            pause();
        } else {
            playerState = state;
        }
    }

    /** Plays; a start after a pause is reported as a resume with a full buffer. */
    @Override
    public void start() {
        playerState = PlayerState.VIDEO_PLAYER_PLAY;
        if (player == null || !prepared || isPlaying()) {
            return;
        }
        try {
            player.start();
        } catch (IllegalStateException e) {
            if (events != null) {
                events.onVideoError();
            }
            return;
        }
        if (startedOnce && events != null) {
            events.onResume();
            events.onBufferUpdate(100);
        }
        startedOnce = true;
    }

    @Override
    public void pause() {
        playerState = PlayerState.VIDEO_PLAYER_PAUSE;
        if (isPlaying()) {
            player.pause();
            if (events != null) {
                events.onPause();
            }
        }
    }

    /** Goes on after a pause. */
    @Override
    public void resume() {
        start();
    }

    /** Releases the player; position and duration stay readable. */
    @Override
    public void suspend() {
        releasePlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            getCurrentPosition();
            player.release();
            player = null;
        }
        prepared = false;
        preparing = false;
    }

    @Override
    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPreparing() {
        return preparing;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null && prepared) {
            try {
                position = player.getCurrentPosition();
            } catch (IllegalStateException e) {
                // keeps the last known position
            }
        }
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
        if (player != null) {
            float volume = enabled ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        duration = mp.getDuration();
        setAudioEnabled(audioEnabled);
        if (events != null) {
            events.onPlaybackReady();
            events.onPrepared(mp);
        }
        // a start asked for while preparing
        if (playerState == PlayerState.VIDEO_PLAYER_PLAY && player != null) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        position = duration;
        playerState = PlayerState.VIDEO_PLAYER_PAUSE;
        if (events != null) {
            events.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        errorOccurred = true;
        if (events != null) {
            events.onPlaybackError("media error " + what + ", " + extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (events != null) {
            events.onInfo(what);
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /** Keeps the video's aspect ratio inside (or, with fill, over) the space given. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(0, widthSpec);
        int height = getDefaultSize(0, heightSpec);
        if (aspectRatio > 0 && width > 0 && height > 0) {
            if ((width > height * aspectRatio) != fill) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
