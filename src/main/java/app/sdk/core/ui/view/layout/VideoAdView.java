package app.sdk.core.ui.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ad.interstitial.VideoAdPresenter;
import app.logging.Logger;
import app.net.task.GetImageTask;

/**
 * The video ad's screen: the video view, the control layer (VideoScreenLayout) with the feedback
 * layout inside its feedback container, and an optional timed overlay.
 */
public class VideoAdView extends FrameLayout {

    public PokktVideoView videoView;
    public VideoScreenLayout screenLayout;
    public VpaidControls feedbackLayout;
    public View overlayView;

    public VideoAdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new PokktVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        screenLayout = new VideoScreenLayout(context);
        addView(screenLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        feedbackLayout = new VpaidControls(context);
        screenLayout.feedbackContainer.addView(feedbackLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoScreenLayout getScreenLayout() {
        return screenLayout;
    }

    public VpaidControls getPokktFeedbackLayout() {
        return feedbackLayout;
    }

    public PokktVideoView getPokktVideoView() {
        return videoView;
    }

    /** The controls over the video (for viewability). */
    public List<View> getSubViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < screenLayout.getChildCount(); i++) {
            views.add(screenLayout.getChildAt(i));
        }
        return views;
    }

    /** Fades the view in over ms. */
    public void showAnimated(View view, int ms) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ms);
    }

    public void animateIn(View view) {
        showAnimated(view, 300);
    }

    /** Fades the view out, then hides it. */
    public void animateOut(final View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }

    /** Hides the first text and fades in the second in its place. */
    public void switchTexts(TextView from, TextView to) {
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
        animateIn(to);
    }

    /** Shows the image at url with the text on top of the video for the ad's overlay duration (s). */
    public void addOverlay(String url, String text, VideoAdPresenter presenter) {
        final LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setTag("pokkt_tag_overlay");
        final ImageView image = new ImageView(getContext());
        box.addView(image, new LinearLayout.LayoutParams(screenLayout.dp(120), screenLayout.dp(60)));
        box.addView(screenLayout.text(text, Color.TRANSPARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        removeOverlay();
        screenLayout.addView(box, params);
        overlayView = box;
        new GetImageTask(getContext(), url, new GetImageTask.GetImageDelegate() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String message) {
                Logger.error(message);
            }
        }).executeInParallel();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (overlayView == box) {
                    removeOverlay();
                }
            }
        }, presenter.ad.getOverlayDuration() * 1000L);
    }

    public void removeOverlay() {
        if (overlayView != null) {
            screenLayout.removeView(overlayView);
            overlayView = null;
        }
    }

    public View getOverlayView() {
        return overlayView;
    }

    /** Keeps the video at width / height; fill crops to cover the screen instead of fitting. */
    public void setAspectRatio(float ratio, boolean fill) {
        videoView.aspectRatio = ratio > 0 && !Float.isInfinite(ratio) ? ratio : 0;
        videoView.fill = fill;
        videoView.requestLayout();
    }
}
