package app.sdk.core.tracking;

/** State of the video player as the presenter last set it. */
public enum PlayerState {
    VIDEO_PLAYER_IDLE,
    VIDEO_PLAYER_PLAY,
    VIDEO_PLAYER_PAUSE,
    VIDEO_PLAYER_STOP
}
