/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/** Base of a native custom event; the host calls loadNativeAd and, when done, onInvalidate. */
public abstract class CustomEventNative {

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);

    /** Called by the host when it no longer wants the ad. */
    protected void onInvalidate() {
    }

    /** What the custom event reports to the host. */
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
