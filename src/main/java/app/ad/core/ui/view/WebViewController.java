package app.ad.core.ui.view;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ad.interstitial.AdBase;
import app.ad.listener.MraidViewCallback;
import app.util.StringUtils;
import com.pokkt.sdk.userinterface.view.layout.PokktMRAIDViewLayout;

/**
 * Loads an HTML/MRAID ad into the web view of a {@link PokktMRAIDViewLayout}. The page reaches
 * the {@link MraidViewCallback} through the JavaScript object "mraid" ({@link MraidBridge}) and
 * the ad's own bridge ({@link AdBase#createJsBridge()}) as "Android"; events go back to the page
 * as calls of its function onMraidEvent(name, args) when it has one.
 */
public class WebViewController {

    public Context context;
    public PokktMRAIDViewLayout layout;
    public MraidViewCallback callback;
    public AdBase adBase;
    public boolean fullScreen;
    public int adType;
    public int viewState;
    public boolean loaded;

    public WebViewController(Context context, boolean defaultPlayerMode, int adType) {
        this.context = context;
        this.fullScreen = defaultPlayerMode;
        this.adType = adType;
        layout = new PokktMRAIDViewLayout(context);
    }

    /**
     * @param defaultVideoPlayerMode video player mode (the page plays no video of its own here)
     * @param alertText              id of the alert the host shows over the ad
     */
    public WebViewController(Context context, boolean defaultPlayerMode, boolean defaultVideoPlayerMode,
                             String alertText, int adType) {
        this(context, defaultPlayerMode, adType);
    }

    public PokktMRAIDViewLayout getLayout() {
        return layout;
    }

    public View getView() {
        return layout;
    }

    /**
     * Loads the page; the close button, the info button and clicked links go to the callback.
     */
    public void load(String baseUrl, String html, MraidViewCallback callback, AdBase adBase) {
        this.callback = callback;
        this.adBase = adBase;
        layout.callback = callback;
        callback.onReady();

        WebView webView = layout.webView;
        webView.addJavascriptInterface(new MraidBridge(), "mraid");
        AdBase.JsBridge bridge = adBase == null ? null : adBase.createJsBridge();
        if (bridge != null) {
            webView.addJavascriptInterface(bridge, "Android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded) {
                    loaded = true;
                    callback.onLoaded(layout);
                    callback.onShow(layout);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                open(url);
                return true;
            }
        });
        layout.closeButton.setOnClickListener(v -> callback.onClose(layout));
        layout.controls.infoButton.setOnClickListener(callback);
        webView.loadDataWithBaseURL(StringUtils.isNotEmpty(baseUrl) ? baseUrl : null, html, "text/html", "UTF-8", null);
    }

    /** A click-through: opens the url and reports the click of the web view. */
    public void open(String url) {
        if (adBase != null) {
            adBase.openUrl(url);
        }
        callback.onOpen(layout, url);
        if (layout.webView != null) {
            callback.onClick(layout.webView);
        }
    }

    public void setUserAgent(String userAgent) {
        if (StringUtils.isNotEmpty(userAgent) && layout.webView != null) {
            layout.webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public void setViewState(int state) {
        viewState = state;
        fireEvent("stateChange", Integer.toString(state));
    }

    public void onShake() {
        fireEvent("shake", "");
    }

    public void onTilt(float x, float y, float z) {
        fireEvent("tiltChange", x + "," + y + "," + z);
    }

    public void setHeading(float heading) {
        fireEvent("headingChange", Float.toString(heading));
    }

    public void updateLocation(Location location) {
        fireEvent("locationChange", location.getLatitude() + "," + location.getLongitude() + ","
                + location.getAccuracy());
    }

    /** Calls the page's onMraidEvent(name, [args]) once the page has loaded. */
    public void fireEvent(String name, String args) {
        WebView webView = layout.webView;
        if (loaded && webView != null) {
            webView.evaluateJavascript("if (typeof onMraidEvent === 'function') { onMraidEvent('" + name
                    + "', [" + args + "]); }", null);
        }
    }

    /** The page's "mraid" object; its calls come on a bridge thread and run on the main thread. */
    public class MraidBridge {

        public void post(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }

        @JavascriptInterface
        public void close() {
            post(() -> callback.onClose(layout));
        }

        @JavascriptInterface
        public void expand() {
            post(() -> callback.onExpand(layout));
        }

        @JavascriptInterface
        public void open(String url) {
            post(() -> WebViewController.this.open(url));
        }

        @JavascriptInterface
        public void setShakeProperties(String name, String value) {
            post(() -> callback.onShakeProperties(name, value));
        }

        @JavascriptInterface
        public void setTiltProperties(String name, String value) {
            post(() -> callback.onTiltProperties(name, value));
        }

        @JavascriptInterface
        public void setHeadingProperties(String name, String value) {
            post(() -> callback.onHeadingProperties(name, value));
        }
    }
}
