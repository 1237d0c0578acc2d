package app.sdk.core.player;

/**
 * Told by the registered player (PlaybackRegistry.current) when the viewer stops or starts
 * watching, e.g. the device goes idle and comes back.
 */
public interface PlaybackListener {

    /** The viewer stopped watching. */
    void onViewerAway();

    /** The viewer is watching again. */
    void onViewerReturned();
}
