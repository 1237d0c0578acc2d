package app.ad.core.ui.view.vpaid.web;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view a VPAID creative plays in (JavaScript, DOM storage and autoplay on).
 */
public class VpaidWebView extends WebView {

    public VpaidWebView(Context context) {
        super(context);
        setTag("pokkt_tag_vpaid_web_view");
        setBackgroundColor(Color.BLACK);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /** Tells the page the ad was closed: calls the page's notifyClosed() when it has one. */
    public void notifyClosed() {
        evaluateJavascript("if (typeof notifyClosed === 'function') { notifyClosed(); }", null);
    }
}
