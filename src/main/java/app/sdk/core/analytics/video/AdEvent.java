package app.sdk.core.analytics.video;

/** Playback events recorded by {@link AdTracking.Tracker}. */
public enum AdEvent {
    AD_EVT_START,
    AD_EVT_PLAYING,
    AD_EVT_PAUSED,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_SKIPPED,
    AD_EVT_STOPPED
}
