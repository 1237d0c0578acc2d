package com.pokkt.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ad.listener.MraidViewCallback;
import app.sdk.core.ui.view.layout.VpaidControls;
import app.util.FileChecker;

/**
 * The screen of an HTML/MRAID ad: the web view ("pokkt_tag_mraid_web_view"), a close button
 * (shown once the page has loaded), the skip countdown text and the feedback controls.
 */
public class PokktMRAIDViewLayout extends RelativeLayout {

    public WebView webView;
    public TextView closeButton;
    public TextView countdownText;
    public VpaidControls controls;
    /** Gets the feedback sent from the controls (set by the WebViewController). */
    public MraidViewCallback callback;

    public PokktMRAIDViewLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        int margin = FileChecker.dpToPx(context, 8);

        webView = new WebView(context);
        webView.setTag("pokkt_tag_mraid_web_view");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controls = new VpaidControls(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = VpaidControls.cornerButton(this, "Close", "#99000000", "pokkt_tag_close_button", 36,
                ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT);
        closeButton.setVisibility(View.GONE);

        countdownText = new TextView(context);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setBackgroundColor(Color.parseColor("#99000000"));
        countdownText.setPadding(margin, margin / 2, margin, margin / 2);
        countdownText.setTag("pokkt_tag_countdown_text");
        countdownText.setVisibility(View.GONE);
        LayoutParams countdownParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(ALIGN_PARENT_TOP);
        countdownParams.addRule(ALIGN_PARENT_RIGHT);
        countdownParams.setMargins(margin, margin, margin, margin);
        addView(countdownText, countdownParams);
    }

    /** The views over the ad (for the verification session). */
    public List<View> getSubViews() {
        List<View> views = new ArrayList<>();
        views.add(closeButton);
        views.add(countdownText);
        views.add(controls);
        return views;
    }

    /** The page has loaded: the ad may be closed from now on. */
    public void onContentLoaded() {
        closeButton.setVisibility(View.VISIBLE);
    }

    /** Sends what the user fills in the feedback form to {@link MraidViewCallback#onFeedbackAction}. */
    public void enableFeedback() {
        controls.setupFeedbackListener(new VpaidControls.FeedbackListener() {
            @Override
            public void onFeedbackOpened() {
            }

            @Override
            public void onFeedbackAction(String email, String category, String review) {
                if (callback != null) {
                    callback.onFeedbackAction(email, category, review);
                }
            }

            @Override
            public void onAboutClicked(boolean aboutClicked) {
            }
        });
    }

    public void removeWebView(WebView view) {
        if (view == null) {
            return;
        }
        removeView(view);
        view.destroy();
        if (view == webView) {
            webView = null;
        }
    }

    /** Resumes the web view (on the main thread: the page's bridge calls come on another one). */
    public void resume() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webView != null) {
                webView.onResume();
            }
        });
    }
}
