/*
 * Builds the ad feedback pop-up entirely in code as a vertical white panel with rounded corners: a
 * title, an optional email field, one radio button per category, a review field and a
 * Cancel/Submit row. The owning overlay attaches the button listeners and reads the public fields.
 * getCategory turns the checked radio into its label, and submit starts a background request
 * carrying that feedback for one ad.
 */
package app.sdk.core.ui.view.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.data.AdFeedback;
import app.logging.Logger;
import app.model.ad.Ad;
import app.net.task.SubmitFeedbackTask;
import app.util.FileChecker;

/**
 * The ad feedback form (email, category, review, Submit/Cancel) shown as the info pop-up
 * ("pokkt_tag_info_pop_up") of {@link app.sdk.core.ui.view.layout.VpaidControls}.
 */
public class FeedbackForm extends LinearLayout {

    /**
     * The order here sets the radio order from top to bottom, and getCategory returns these exact
     * labels, so renaming an entry changes the category text that is sent.
     */
    public static final String[] CATEGORIES = {"Offensive", "Misleading", "Not interested"};

    /** true while the form is open. */
    public boolean visible;

    /**
     * These views are public so the owning overlay can attach click listeners and read the entered
     * text directly.
     */
    public EditText emailField;
    public RadioGroup categoryGroup;
    public EditText reviewField;
    public Button submitButton;
    public Button cancelButton;

    public FeedbackForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The overlay matches this tag when it shows or hides the info pop-up by tag.
        setTag("pokkt_tag_info_pop_up");
        // 12dp becomes 36px at density 3.0; the same value is reused as the corner radius of the
        // background.
        int pad = FileChecker.dpToPx(context, 12);
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(pad);
        setBackground(background);
        setClickable(true); // keeps touches off the ad below

        TextView title = new TextView(context);
        title.setText("Report this ad");
        title.setTextColor(Color.BLACK);
        addView(title);

        emailField = new EditText(context);
        emailField.setHint("Email (optional)");
        emailField.setTag("pokkt_tag_feedback_email");
        addView(emailField);

        categoryGroup = new RadioGroup(context);
        for (String category : CATEGORIES) {
            RadioButton button = new RadioButton(context);
            // RadioGroup tracks the checked button by id, so each radio needs its own generated id
            // for getCheckedRadioButtonId to tell them apart.
            button.setId(generateViewId());
            button.setText(category);
            categoryGroup.addView(button);
        }
        addView(categoryGroup);

        reviewField = new EditText(context);
        reviewField.setHint("Tell us more");
        reviewField.setTag("pokkt_tag_feedback_review");
        addView(reviewField);

        // Gravity.END pushes the row to the trailing edge, with Cancel placed before Submit.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setTag("pokkt_tag_feedback_cancel");
        buttons.addView(cancelButton);
        submitButton = new Button(context);
        submitButton.setText("Submit");
        submitButton.setTag("pokkt_tag_feedback_submit");
        buttons.addView(submitButton);
        addView(buttons);
    }

    /** The chosen category's label, or "" when none is chosen. */
    public String getCategory() {
        // With nothing checked, getCheckedRadioButtonId returns -1, findViewById finds no view for
        // it and returns null, and the method returns "".
        RadioButton checked = categoryGroup.findViewById(categoryGroup.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }

    /**
     * Sends the feedback for the ad (SubmitFeedbackTask).
     *
     * @param position playback position (seconds) the feedback was given at
     * @return true when the request was started
     */
    public boolean submit(Context context, String email, String category, String review, Ad ad, String position) {
        // Without an ad there is no offer id to send, so nothing is started.
        if (ad == null) {
            return false;
        }
        try {
            // executeInParallel returns at once, so true only means the task was started, not that
            // the server accepted the feedback.
            new SubmitFeedbackTask(context, new AdFeedback(ad.getOfferId(), email, category, review, position))
                    .executeInParallel();
            return true;
        } catch (Throwable t) {
            Logger.error("feedback not sent", t);
            return false;
        }
    }
}
