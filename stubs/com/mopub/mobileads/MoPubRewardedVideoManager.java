/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls, plus a settable listener (an interface of this stand-in) that every call reports to.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

/** Receives the rewarded video events of custom events and passes them to the listener. */
public class MoPubRewardedVideoManager {

    /** The host's view of the events: name is the called method's name, detail the error or reward. */
    public interface Listener {
        void onEvent(String name, Class<?> customEventClass, String adNetworkId, Object detail);
    }

    private static Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    private static void report(String name, Class<?> customEventClass, String adNetworkId, Object detail) {
        if (listener != null) {
            listener.onEvent(name, customEventClass, adNetworkId, detail);
        }
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        report("onRewardedVideoLoadSuccess", customEventClass, adNetworkId, null);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                  MoPubErrorCode errorCode) {
        report("onRewardedVideoLoadFailure", customEventClass, adNetworkId, errorCode);
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                    MoPubErrorCode errorCode) {
        report("onRewardedVideoPlaybackError", customEventClass, adNetworkId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        report("onRewardedVideoStarted", customEventClass, adNetworkId, null);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        report("onRewardedVideoClicked", customEventClass, adNetworkId, null);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId) {
        report("onRewardedVideoClosed", customEventClass, adNetworkId, null);
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId,
                                                MoPubReward reward) {
        report("onRewardedVideoCompleted", customEventClass, adNetworkId, reward);
    }
}
