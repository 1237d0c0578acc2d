package com.pokkt.sdk.banners;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The app's place for a banner: passed to PokktAds.showAd, it receives the loaded banner view.
 */
public class PokktBannerView extends FrameLayout {
    public PokktBannerView(Context context) {
        super(context);
    }
}
