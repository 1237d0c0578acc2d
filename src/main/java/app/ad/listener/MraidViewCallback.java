package app.ad.listener;

import android.location.Location;
import android.location.LocationListener;
import android.view.View;

import com.pokkt.sdk.userinterface.view.layout.PokktMRAIDViewLayout;

/**
 * Hooks of an HTML/MRAID ad view: page events (from {@link app.ad.core.ui.view.WebViewController}
 * and its "mraid" JavaScript object), clicks on the layout, sensors, location and feedback.
 */
public interface MraidViewCallback extends LocationListener, View.OnClickListener {

    /** The web view is set up and about to load the page. */
    void onReady();

    void onShake(float force);

    void onLoaded(PokktMRAIDViewLayout adView);

    void onClose(PokktMRAIDViewLayout adView);

    void onOpen(PokktMRAIDViewLayout adView, String url);

    void onExpand(PokktMRAIDViewLayout adView);

    void onShow(PokktMRAIDViewLayout adView);

    void onDismiss(PokktMRAIDViewLayout adView);

    @Override
    void onLocationChanged(Location location);

    /** A click on a tagged view of the layout ("pokkt_tag_trigger_info_button", "pokkt_tag_mraid_web_view"). */
    @Override
    void onClick(View v);

    void onTilt(String name, float x, float y, float z);

    void setVisibility(String tag, int visibility);

    /** The feedback form was sent (email, category, review). */
    void onFeedbackAction(String email, String category, String review);

    boolean onMotion(PokktMRAIDViewLayout layoutView, int x, int y, int xv, int yv);

    void onHeadingChanged(float heading);

    void onHeadingProperties(String name, String value);

    void onShakeProperties(String name, String value);

    void onTiltProperties(String name, String value);
}
