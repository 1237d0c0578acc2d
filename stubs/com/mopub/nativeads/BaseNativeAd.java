/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.nativeads;

import android.view.View;

/**
 * A loaded native ad. The host sets its own NativeEventListener after onNativeAdLoaded and calls
 * prepare/clear/destroy around showing it.
 */
public abstract class BaseNativeAd {
    private NativeEventListener nativeEventListener;
    private boolean invalidated;

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    public void setNativeEventListener(NativeEventListener listener) {
        nativeEventListener = listener;
    }

    /** Marks the ad as no longer wanted by the host. */
    public void invalidate() {
        invalidated = true;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    /** Tells the listener of an impression. */
    protected final void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }
}
