/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.widget.RelativeLayout;

/** The layout in a native ad's view that holds its media. */
public class MediaLayout extends RelativeLayout {
    public MediaLayout(Context context) {
        super(context);
    }
}
