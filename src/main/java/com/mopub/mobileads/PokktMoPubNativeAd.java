/*
 * Wraps a PokktNativeAd as a MoPub BaseNativeAd. The constructor registers the object as its own
 * event listener, so click and impression events only log. prepare puts the Pokkt media view into
 * the first MediaLayout among the layout's direct children, or appends it to the layout itself
 * when there is none. clear detaches that view, and destroy releases the Pokkt ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MediaLayout;
import com.pokkt.sdk.pokktnativead.PokktNativeAd;

@Keep
public class PokktMoPubNativeAd extends BaseNativeAd implements BaseNativeAd.NativeEventListener {

    /**
     * Registers this object as its own native event listener, so MoPub's click and impression
     * events land in the two logging methods below.
     */
    public PokktMoPubNativeAd(Context context, PokktNativeAd pokktNativeAd) {
        this.pokktNativeAd = pokktNativeAd;
        this.context = context;
        setNativeEventListener(this);
    }

    public final Context context;
    public PokktNativeAd pokktNativeAd;

    @Override
    public void onAdClicked() {

        Log.d("PokktMoPubWrapperNative", "handleClick");
    }

    @Override
    public void onAdImpressed() {
        Log.d("PokktMoPubWrapperNative", "onAdImpressed");
    }


    @Override
    public void prepare(@NonNull View view) {

        // Only direct children are searched. The first MediaLayout is emptied and receives the
        // media view; without one, the view is added to the layout itself. A view that is not a
        // RelativeLayout only gets logged.
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof MediaLayout) {
                    ((MediaLayout) child).removeAllViews();
                    ((MediaLayout) child).addView(pokktNativeAd.getMediaView(context));
                    return;
                }
            }
            layout.addView(pokktNativeAd.getMediaView(context));

        } else {
            Log.e("PokktMoPubVideoNativeAd", "Could not find parent container");

        }

    }

    @Override
    public void clear(@NonNull View view) {
        // Takes the media view out of the recycled view; the ad stays for a later prepare, and
        // destroy releases it.
        Log.d("PokktMoPubWrapperNative", "clear");
        // Each step is null-checked, and the view is removed from whatever ViewGroup currently
        // holds it, not necessarily the view passed in.
        if (pokktNativeAd != null && pokktNativeAd.mediaView != null && pokktNativeAd.mediaView.getParent() instanceof ViewGroup)
            ((ViewGroup) pokktNativeAd.mediaView.getParent()).removeView(pokktNativeAd.mediaView);
    }

    @Override
    public void destroy() {
        Log.d("PokktMoPubWrapperNative", "destroy");
        if (pokktNativeAd != null) pokktNativeAd.destroy();
        // Setting the field to null makes a later clear skip its removal.
        pokktNativeAd = null;
    }


}
