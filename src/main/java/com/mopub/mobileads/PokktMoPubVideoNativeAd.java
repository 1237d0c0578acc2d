/*
 * Wraps a PokktNativeAd as a MoPub VideoNativeAd. The object is created empty, and
 * setPokktNativeAd attaches the ad and registers the object as its own event listener. prepare
 * places the Pokkt media view in the first MediaLayout child of a RelativeLayout, or in the layout
 * itself. It then records the layout and, through setMap, registers the object in the static adMap
 * under the ad's screen id and reports an impression. clear empties the MediaLayout, and destroy
 * releases the ad and empties the shared map.
 */
package com.mopub.mobileads;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.VideoNativeAd;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

import java.util.Hashtable;

@Keep
public class PokktMoPubVideoNativeAd extends VideoNativeAd implements BaseNativeAd.NativeEventListener {

    public PokktNativeAd pokktNativeAd;
    public RelativeLayout parent;
    /**
     * Shared by every instance and keyed by screen id, so a later prepare for the same screen
     * replaces the earlier entry.
     */
    public final static Hashtable<String, PokktMoPubVideoNativeAd> adMap = new Hashtable<>();

    public void setPokktNativeAd(PokktNativeAd pokktNativeAd) {
        this.pokktNativeAd = pokktNativeAd;
        // Registering here, not in the constructor, means no listener is set until an ad is
        // attached.
        setNativeEventListener(this);
    }

    public PokktMoPubVideoNativeAd() {
        Log.d("PokktMoPubWrapperNative", "create ad");
    }

    /**
     * Both callers check that pokktNativeAd is non-null first. An impression is reported on every
     * prepare that places the media view, so two prepares give two notifications.
     */
    private void setMap() {
        adMap.put(pokktNativeAd.getAdConfig().screenId, this);
        notifyAdImpressed();
    }

    @Override
    public void prepare(@NonNull View view) {
        // The superclass prepare runs first, before any media view is placed.
        super.prepare(view);
        Log.d("PokktMoPubWrapperNative", "prepare");
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof MediaLayout) {
                    ((MediaLayout) child).removeAllViews();
                    // When the object is invalidated or has no ad, every view in the whole layout
                    // is removed, not just the MediaLayout's contents.
                    if (!isInvalidated() && pokktNativeAd != null) {
                        ((MediaLayout)child).addView(pokktNativeAd.getMediaView(view.getContext()));
                        // The layout that received the media view, until destroy.
                        parent = layout;
                        setMap();
                    } else layout.removeAllViews();
                    return;
                }
            }
            // Fallback without a MediaLayout child; nothing is added, and no impression is
            // reported, when invalidated or without an ad.
            if (!isInvalidated() && pokktNativeAd != null) {
                layout.addView(pokktNativeAd.getMediaView(view.getContext()));
                setMap();
                parent = layout;
            }

        } else {
            Log.e("PokktMoPubWrapperNative", "Could not find parent container");

        }

    }

    @Override
    public void render(@NonNull MediaLayout mediaLayout) {
        // Only the superclass render runs; the media view is placed in prepare, not here.
        super.render(mediaLayout);
        Log.d("PokktMoPubWrapperNative", "render");
    }

    @Override
    public void clear(@NonNull View view) {
        super.clear(view);
        Log.d("PokktMoPubWrapperNative", "clear");
        // Only the first MediaLayout is emptied. Without one, only the ad's media view leaves the
        // layout.
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof MediaLayout) {
                    ((MediaLayout) child).removeAllViews();
                    return;
                }
            }
            // The removal uses the ad's mediaView field directly.
            if (pokktNativeAd != null) layout.removeView(pokktNativeAd.mediaView);

        } else {
            Log.e("PokktMoPubWrapperNative", "Could not find parent container");

        }
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.d("PokktMoPubWrapperNative", "destroy");
        // The ad's destroy takes its media view out of the layout; the layout's other views,
        // perhaps bound to another ad by now, stay.
        if (pokktNativeAd != null) pokktNativeAd.destroy();
        // Both references are dropped, so a later prepare on this object adds no media view.
        parent = null;
        pokktNativeAd = null;
        // Clears the entries of every instance, not just this one's screen id.
        adMap.clear();
    }

    @Override
    public void onAdClicked() {
        Log.d("PokktMoPubWrapperNative", "handleClick");
    }

    @Override
    public void onAdImpressed() {
        Log.d("PokktMoPubWrapperNative", "onAdImpressed");
    }

    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Only logs the two values; nothing else reacts to them.
        Log.e("PokktMoPubWrapperNative", "onStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState);
    }

    public void onError(Exception e) {
        // Errors are only logged; no MoPub failure event is sent.
        Log.e("PokktMoPubWrapperNative", "error", e);
    }


}
