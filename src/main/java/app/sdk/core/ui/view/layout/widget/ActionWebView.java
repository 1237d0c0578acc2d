package app.sdk.core.ui.view.layout.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows one video action (an icon or a sized HTML block) over the video.
 */
public class ActionWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public ActionWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Stops loading, leaves its holder and frees the web view. */
    public void release() {
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
