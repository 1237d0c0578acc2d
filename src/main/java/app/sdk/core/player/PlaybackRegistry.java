package app.sdk.core.player;

/**
 * Holds the player that follows the viewer during a full-screen video ad (PokktAdActivity sets a
 * ViewerPresencePlayer). The presenter forwards pause/resume/rotation to it.
 */
public final class PlaybackRegistry {

    /** The registered player, or null. */
    public static Player current;

    public interface Player {

        void resume();

        void pause();

        /** The ad is gone: stop reporting to the listener. */
        void detach();

        void attach(PlaybackListener listener);

        /** Display rotation (Surface.ROTATION_*). */
        void onRotation(int rotation);
    }
}
