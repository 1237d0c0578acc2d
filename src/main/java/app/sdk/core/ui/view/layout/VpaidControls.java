package app.sdk.core.ui.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.core.ui.view.vpaid.web.VpaidWebView;
import app.sdk.core.ui.view.layout.widget.FeedbackForm;
import app.util.FileChecker;

/**
 * The controls laid over an ad: the info button ("pokkt_tag_trigger_info_button") that opens the
 * feedback form (the info pop-up, "pokkt_tag_info_pop_up"). The video presenter listens through a
 * {@link FeedbackCallback}, the VPAID and MRAID ads through a {@link FeedbackListener}; the
 * presenter sends the feedback with {@link FeedbackForm#submit}.
 */
public class VpaidControls extends RelativeLayout {

    /** Feedback events for the VPAID/MRAID ads. */
    public interface FeedbackListener {
        void onFeedbackOpened();

        void onFeedbackAction(String email, String category, String review);

        void onAboutClicked(boolean aboutClicked);
    }

    /** Feedback events for the video presenter. */
    public interface FeedbackCallback {
        void onFeedbackShown(boolean feedbackDisplayed);

        void onFeedbackSubmitted(String email, String category, String review);

        void onFeedbackClosed();
    }

    public TextView infoButton;
    public FeedbackForm form;
    /** The ad web view these controls lie over (VPAID), may be null. */
    public VpaidWebView webView;
    /** The info button's visibility saved when the form opens; {@link #restore(int)} puts it back. */
    public int infoButtonVisibility = View.GONE;

    public FeedbackListener feedbackListener;
    public FeedbackCallback feedbackCallback;

    /** A word on a solid pill in a corner of the parent: the close, skip and info buttons. */
    public static TextView cornerButton(RelativeLayout parent, String text, String color, String tag, int heightDp,
                                        int verticalRule, int horizontalRule) {
        Context context = parent.getContext();
        int margin = FileChecker.dpToPx(context, 8);
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable pill = new GradientDrawable();
        pill.setShape(GradientDrawable.OVAL);
        pill.setColor(Color.parseColor(color));
        button.setBackground(pill);
        button.setTag(tag);
        button.setPadding(margin, 0, margin, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, FileChecker.dpToPx(context, heightDp));
        params.addRule(verticalRule);
        params.addRule(horizontalRule);
        params.setMargins(margin, margin, margin, margin);
        parent.addView(button, params);
        return button;
    }

    public VpaidControls(Context context) {
        super(context);

        infoButton = cornerButton(this, "Info", "#992196F3", "pokkt_tag_trigger_info_button", 28,
                ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT);
        infoButton.setVisibility(View.GONE);
        infoButton.setOnClickListener(this::handleClick);

        form = new FeedbackForm(context);
        form.setVisibility(View.GONE);
        form.submitButton.setOnClickListener(v -> submitForm());
        form.cancelButton.setOnClickListener(v -> {
            restore(infoButtonVisibility);
            if (feedbackCallback != null) {
                feedbackCallback.onFeedbackClosed();
            }
        });
        LayoutParams formParams = new LayoutParams(FileChecker.dpToPx(context, 300), LayoutParams.WRAP_CONTENT);
        formParams.addRule(CENTER_IN_PARENT);
        addView(form, formParams);
    }

    public void setupFeedbackListener(FeedbackListener listener) {
        feedbackListener = listener;
    }

    public void setupFeedbackListener(FeedbackCallback callback) {
        feedbackCallback = callback;
    }

    /** A click on the info button opens the feedback form. */
    public void handleClick(View v) {
        if (!"pokkt_tag_trigger_info_button".equals(v.getTag()) || isShowing()) {
            return;
        }
        infoButtonVisibility = infoButton.getVisibility();
        if (feedbackCallback != null) {
            feedbackCallback.onFeedbackShown(true);
        }
        if (feedbackListener != null) {
            feedbackListener.onFeedbackOpened();
        }
        infoButton.setVisibility(View.GONE);
        form.visible = true;
        form.setVisibility(View.VISIBLE);
    }

    public void submitForm() {
        String email = form.emailField.getText().toString();
        String category = form.getCategory();
        String review = form.reviewField.getText().toString();
        if (feedbackCallback != null) {
            feedbackCallback.onFeedbackSubmitted(email, category, review);
        }
        if (feedbackListener != null) {
            feedbackListener.onFeedbackAction(email, category, review);
        }
    }

    /** true while the feedback form is open. */
    public boolean isShowing() {
        return form.getVisibility() == View.VISIBLE;
    }

    /** Closes the form and gives the info button back the visibility saved in {@link #infoButtonVisibility}. */
    public void restore(int infoButtonVisibility) {
        form.visible = false;
        form.setVisibility(View.GONE);
        infoButton.setVisibility(infoButtonVisibility);
    }

    /** Closes the form and drops the listeners and the web view. */
    public void release() {
        form.visible = false;
        form.setVisibility(View.GONE);
        feedbackListener = null;
        feedbackCallback = null;
        webView = null;
    }

    /** Shows or hides the info button or the info pop-up (the form) by tag. */
    public void setElementVisibility(String tag, int visibility) {
        if ("pokkt_tag_trigger_info_button".equals(tag)) {
            infoButton.setVisibility(visibility);
        } else if ("pokkt_tag_info_pop_up".equals(tag)) {
            form.visible = visibility == View.VISIBLE;
            form.setVisibility(visibility);
        }
    }
}
