package app.sdk.core.ui.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.SdkSettings;

/**
 * The controls drawn over the video: skip button and texts, mute, click-through, branding,
 * progress, replay, the inline play button, the actions row and the feedback container. Each
 * view carries the "pokkt_tag_..." tag the presenter switches on. Built in code; missing art is
 * a plain coloured shape, buttons carry a word.
 */
public class VideoScreenLayout extends RelativeLayout {

    /** Holds the feedback layout (VpaidControls). */
    public FrameLayout feedbackContainer;
    public LinearLayout videoAction;
    public TextView clickThrough, brandingButton, idleText, skipButton, skipText, incentText, replay;
    public View bufferProgress, icon360;
    public ProgressBar progressBar;
    public CheckBox audioButton;
    public OsPlayButton playButton;

    public VideoScreenLayout(Context context) {
        super(context);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressBar = add(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), "pokkt_tag_video_progress_bar",
                VISIBLE, ViewGroup.LayoutParams.MATCH_PARENT, dp(4), ALIGN_PARENT_BOTTOM);
        skipText = add(text("", Color.TRANSPARENT), "pokkt_tag_skip_text", GONE, wrap, wrap, ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT);
        incentText = add(text("", Color.TRANSPARENT), "pokkt_tag_incent_text", GONE, wrap, wrap, ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT);
        skipButton = add(text("Skip", Color.rgb(60, 60, 60)), "pokkt_tag_skip_button", GONE, wrap, wrap, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT);
        icon360 = add(new View(context), "pokkt_tag_icon_360", GONE, dp(32), dp(32), ALIGN_PARENT_TOP, CENTER_HORIZONTAL);
        icon360.setBackground(shape(Color.rgb(255, 140, 0)));
        audioButton = add(new CheckBox(context), "pokkt_tag_mute_button", GONE, wrap, wrap, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT);
        audioButton.setText("Sound");
        audioButton.setTextColor(Color.WHITE);
        clickThrough = add(text("Learn more", Color.rgb(0, 120, 215)), "pokkt_tag_clickthrough_button", GONE, wrap, wrap,
                ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT);
        brandingButton = add(text(SdkSettings.getInstance(context.getApplicationContext()).getBrandingText(), Color.rgb(120, 0, 160)),
                "pokkt_tag_branding_button", GONE, wrap, wrap, ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL);
        videoAction = add(new LinearLayout(context), "pokkt_tag_extra_actions", VISIBLE, wrap, wrap, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM);
        ((LayoutParams) videoAction.getLayoutParams()).bottomMargin = dp(48);
        idleText = add(text("", Color.TRANSPARENT), "pokkt_tag_device_idle", GONE, wrap, wrap, CENTER_IN_PARENT);
        bufferProgress = add(new ProgressBar(context), "pokkt_tag_buffer_progress_bar", GONE, wrap, wrap, CENTER_IN_PARENT);
        replay = add(text("Replay", Color.rgb(0, 160, 80)), "pokkt_tag_replay_img_view", GONE, wrap, wrap, CENTER_IN_PARENT);
        playButton = add(new OsPlayButton(context), "pokkt_tag_os_play_image", VISIBLE, wrap, wrap, CENTER_IN_PARENT);
        feedbackContainer = add(new FrameLayout(context), "pokkt_tag_feedback_container", VISIBLE,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public <T extends View> T add(T view, String tag, int visibility, int width, int height, int... rules) {
        LayoutParams params = new LayoutParams(width, height);
        for (int rule : rules) {
            params.addRule(rule);
        }
        view.setTag(tag);
        view.setVisibility(visibility);
        addView(view, params);
        return view;
    }

    /** A white label, on a rounded shape of the colour when it is a button (colour not 0). */
    public TextView text(String value, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(10), dp(6), dp(10), dp(6));
        if (color != Color.TRANSPARENT) {
            view.setBackground(shape(color));
        }
        return view;
    }

    public GradientDrawable shape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(4));
        return shape;
    }

    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public ViewGroup getPokktVideoAction() {
        return videoAction;
    }

    public TextView getPokktClickThroughView() {
        return clickThrough;
    }

    public View getPokktBrandingButton() {
        return brandingButton;
    }

    public View getPokktVideoBufferProgress() {
        return bufferProgress;
    }

    public TextView getPokktIdleText() {
        return idleText;
    }

    public ProgressBar getPokktVideoProgressBar() {
        return progressBar;
    }

    public View getPokktSkipButton() {
        return skipButton;
    }

    public TextView getPokktSkipText() {
        return skipText;
    }

    public TextView getPokktIncentText() {
        return incentText;
    }

    public CheckBox getPokktAudioStateButton() {
        return audioButton;
    }

    public OsPlayButton getOSPlayButton() {
        return playButton;
    }

    public View getImgViewReplay() {
        return replay;
    }

    public View getImgIcon360() {
        return icon360;
    }
}
