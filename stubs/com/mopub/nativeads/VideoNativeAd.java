/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.nativeads;

import android.view.View;

/** A native ad with video; subclasses also hear the video player's state and errors. */
public abstract class VideoNativeAd extends BaseNativeAd {

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }

    /** Called by the host's renderer with the layout that holds the media. */
    public void render(MediaLayout mediaLayout) {
    }

    public abstract void onStateChanged(boolean playWhenReady, int playbackState);

    public abstract void onError(Exception e);
}
