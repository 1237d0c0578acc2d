/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Base of a rewarded video custom event. The host calls checkAndInitializeSdk, then
 * loadWithSdkInitialized, hasVideoAvailable and showVideo; results go to MoPubRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract void showVideo();

    protected abstract boolean hasVideoAvailable();

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();
}
