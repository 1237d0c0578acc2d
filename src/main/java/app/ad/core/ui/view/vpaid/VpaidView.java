/*
 * Builds the VPAID screen in code as layers: the web view filling the layout, a centered progress
 * bar above it, the controls overlay, then a close button pinned top-right. The presenter field
 * starts null; until it is set, button clicks and link loads are dropped.
 */
package app.ad.core.ui.view.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.core.ui.view.vpaid.web.VpaidWebView;
import app.ad.interstitial.VpaidAd;
import app.model.ad.Ad;
import app.sdk.core.ui.view.layout.VpaidControls;

/**
 * The VPAID ad's screen: the {@link VpaidWebView}, a progress bar until the page has loaded, a
 * close button ("pokkt_tag_skip_button") and the {@link VpaidControls} (info button, feedback).
 * Clicks on the buttons go to {@link VpaidAd#onViewClicked(View)}, links the page opens to
 * {@link VpaidAd#openClickUrl(String)}.
 */
public class VpaidView extends RelativeLayout {

    public Ad ad;
    public VpaidWebView webView;
    public ProgressBar progressBar;
    public TextView skipButton;
    public VpaidControls controls;
    /** The presenter that gets the clicks (set by {@link VpaidAd#createView()}). */
    public VpaidAd presenter;

    public VpaidView(Context context, Ad ad) {
        super(context);
        this.ad = ad;
        setBackgroundColor(Color.BLACK);

        webView = new VpaidWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs each time a page finishes, including later navigations; hiding an already
                // hidden bar does no harm.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link out of the web view; with no presenter set, the
                // link is dropped.
                if (presenter != null) {
                    presenter.openClickUrl(url);
                }
                return true;
            }
        });
        // Added first so the progress bar, controls and close button are drawn above it.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        addView(progressBar, progressParams);

        controls = new VpaidControls(context);
        // The controls get the same web view the ad plays in.
        controls.webView = webView;
        controls.infoButton.setOnClickListener(this::onButtonClicked);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // cornerButton gets this layout as parent, plus the label, a translucent black color, the
        // tag, size 36 and the top-right alignment rules.
        skipButton = VpaidControls.cornerButton(this, "Close", "#99000000", "pokkt_tag_skip_button", 36,
                ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT);
        // The close and info buttons share one handler; the presenter tells them apart by the view
        // it is passed.
        skipButton.setOnClickListener(this::onButtonClicked);
    }

    public void onButtonClicked(View v) {
        if (presenter != null) {
            presenter.onViewClicked(v);
        }
    }

    public VpaidWebView getWebViewVPAID() {
        return webView;
    }

    public View getProgressBar() {
        return progressBar;
    }
}
