package app.sdk.core.ui.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The inline player's play/pause button. States: 1 playing (shows "Pause"), 2 paused (shows
 * "Play"), 3 not started yet (shows "Play"). A click reports the current state to the control.
 */
public class OsPlayButton extends TextView {

    public interface PlaybackControl {
        void onStateChanged(int state);
    }

    public int state = 3;
    public PlaybackControl control;

    public OsPlayButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setTag("pokkt_tag_os_play_image");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (control != null) {
                    control.onStateChanged(state);
                }
            }
        });
        setPlayState(3);
    }

    public void setPlaybackControl(PlaybackControl control) {
        this.control = control;
    }

    public void setPlayState(int state) {
        this.state = state;
        setText(state == 1 ? "Pause" : "Play");
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(state == 1 ? Color.rgb(70, 70, 70) : state == 2 ? Color.rgb(0, 120, 215) : Color.rgb(0, 160, 80));
        setBackground(shape);
    }

    public int getState() {
        return state;
    }
}
