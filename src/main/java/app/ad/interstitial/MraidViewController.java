/*
 * Owns the web-view controller for an MRAID interstitial and acts as its callback, turning
 * web-view events into AdListener calls on the object registered through setEventListener. Content
 * arrives either through loadHtml, which fetches markup and hands it to show, or through show
 * directly. show records the AdBase, loads the markup and registers a connectivity receiver. Once
 * the view reports it has loaded, motion and location sensors are registered, and they feed shake,
 * tilt, heading and location updates into the web view. removeSensors undoes the sensor and
 * receiver registration and runs on close, on dismissal and when show finds no controller.
 */
package app.ad.interstitial;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;

import app.logging.Logger;
import app.net.task.GetHtmlTask;
import app.ad.core.sensor.ConnectivityReceiver;
import app.ad.core.sensor.MotionSensors;
import app.sdk.core.analytics.video.AdTracking;
import app.ad.core.ui.view.WebViewController;
import app.util.DeviceUtils;
import app.ad.listener.AdListener;
import app.ad.listener.MraidViewCallback;
import com.pokkt.sdk.userinterface.view.layout.PokktMRAIDViewLayout;

/**
 * 
 * A controller layer which provides loading html and sets up view layer 
 *
 */
public class MraidViewController implements MraidViewCallback {

    /**
     * Context supplied by the ad. It is used for receiver registration and, through its
     * application context, for sensors, location and the user agent.
     */
    public Context context;
    /**
     * Created in each constructor and set to null by onClose when a listener is set. Methods
     * without a null check, such as getView, setVisibility and setViewState, rely on being called
     * before that happens.
     */
    public WebViewController webViewController;

    public AdListener eventListener;
    /**
     * Compared against 2 and 3 in onLoaded, and against 2 when deciding whether to flush the
     * tracking session on close and after feedback.
     */
    public int adType;

    /**
     * Motion sensor helper. Its active state gates every motion callback and property setter
     * below.
     */
    public MotionSensors motionSensors;
    /**
     * Set by show. onLoaded reads it for the feedback check, and onFeedbackAction reads it for the
     * ad being reported.
     */
    public AdBase adBase;
    /**
     * Holds a value only between show and removeSensors, which unregisters the receiver and clears
     * this field.
     */
    public ConnectivityReceiver connectivityReceiver;

    /**
     * {@link MraidViewController} constructor
     *
     * @param context {@link Context} for overlay view
     * @param defaultPlayerMode player mode flag passed to the {@link WebViewController}
     * @param adType type of the ad
     */
    public MraidViewController(Context context, boolean defaultPlayerMode, int adType) {

        this.context = context;
        this.adType = adType;
        // The sensor helper exists from construction, but nothing is registered until onLoaded
        // calls registerSensors.
        motionSensors = new MotionSensors();
        webViewController = new WebViewController(context, defaultPlayerMode, adType);
    }

    /**
     * {@link MraidViewController} constructor
     *
     * @param context {@link Context} for overlay view
     * @param defaultPlayerMode player mode flag passed to the {@link WebViewController}
     * @param defaultVideoPlayerMode video player mode flag passed to the {@link WebViewController}
     * @param alertText alert text passed to the {@link WebViewController}
     * @param adType type of the ad
     */
    public MraidViewController(Context context, boolean defaultPlayerMode, boolean defaultVideoPlayerMode,
                               String alertText, int adType) {

        this.context = context;
        this.adType = adType;
        motionSensors = new MotionSensors();
        webViewController = new WebViewController(context, defaultPlayerMode, defaultVideoPlayerMode,
                alertText, adType);
    }

    @Override
    public void onReady() {
        if (null != webViewController) {
            webViewController.setUserAgent(DeviceUtils.getUserAgent(context.getApplicationContext()));

        }
    }

    @Override
    public void onShake(float force) {
        // Shake, tilt and heading events reach the page only while the motion sensors are active
        // and the web-view controller still exists.
        if (null != webViewController && motionSensors.isActive()) {
            Logger.debug("shake detected" + force);
            webViewController.onShake();
        }
    }

    @Override
    public void onLoaded(final PokktMRAIDViewLayout adView) {
        Logger.debug("mraidInterstitialLoaded");
        // Runs in this order: the layout is marked loaded, the listener hears onAdLoaded, the info
        // button is shown or hidden for ad types 3 and 2 depending on whether feedback is enabled,
        // and sensors are registered last.
        webViewController.getLayout().onContentLoaded();
        if (eventListener != null) {
            eventListener.onAdLoaded();
        }

        if (adType == 3 || adType == 2) {
            if (adBase != null && adBase.isFeedbackEnabled()) {
                adView.enableFeedback();
                setVisibility("pokkt_tag_trigger_info_button", View.VISIBLE);
            } else {
                setVisibility("pokkt_tag_trigger_info_button", View.GONE);
            }
        }
        registerSensors();
    }

    @Override
    public void onClose(PokktMRAIDViewLayout adView) {
        Logger.debug("mraidViewClose");
        // Sensors are removed before the controller is cleared. onAdDismissed fires only on the
        // first call with a listener set, because any later onClose finds the controller already
        // null.
        removeSensors();
        if (null != webViewController && eventListener != null) {
            webViewController = null;
            eventListener.onAdDismissed();
        }
        if (adType == 2) {
            if (adView != null) {
                AdTracking.getInstance().getSession().flush();
            }
        }
        // Detaches the web view and releases the controls on every call that has a non-null view.
        if (null != adView) {
            adView.removeWebView(adView.webView);
            adView.controls.release();
        }
    }

    @Override
    public void onOpen(PokktMRAIDViewLayout adView, String url) {
    }

    @Override
    public void onExpand(PokktMRAIDViewLayout adView) {
        // Expansion is reported to the listener the same way as showing.
        onShow(adView);
    }

    @Override
    public void onShow(PokktMRAIDViewLayout adView) {
        Logger.debug("mraidInterstitialShow");
        if (eventListener != null) {
            eventListener.onAdShown();
        }
    }

    @Override
    public void onDismiss(PokktMRAIDViewLayout adView) {
        // Dismissal takes the same path as close.
        onClose(adView);
    }

    /**
     * Sets view state for overlayLayout layer like loaded, error, loading
     *
     * @param state state of the web view
     */
    public void setViewState(int state) {
        webViewController.setViewState(state);
    }

    /**
     * Sets {@link AdListener}
     *
     * @param listener {@link AdListener} for {@link MraidViewController}
     */
    public void setEventListener(final AdListener listener) {
        eventListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (null != webViewController) {
            // A location is forwarded only while location updates are running.
            if (null != location && DeviceUtils.isLocationUpdatesActive()) {
                webViewController.updateLocation(location);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are routed by their string tag. The info button goes to the layout controls, the
        // web-view tag counts as an ad click, and any other tag is ignored.
        switch ((String) v.getTag()) {
        case "pokkt_tag_trigger_info_button":
            webViewController.getLayout().controls.handleClick(v);
            break;
        case "pokkt_tag_mraid_web_view":
            if (null != eventListener) {
                eventListener.onAdClicked();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onTilt(String name, float x, float y, float z) {
        if (null != webViewController && motionSensors.isActive()) {
            Logger.debug("tilt detected x: " + x + " y: " + y + "z: " + z);
            webViewController.onTilt(x, y, z);
        }
    }

    @Override
    public void setVisibility(String tag, int visibility) {
        webViewController.getLayout().controls.setElementVisibility(tag, visibility);
    }

    @Override
    public void onFeedbackAction(String email, String category, String review) {
        // A successful submit flushes the tracking session for ad type 2 and then closes through
        // onClose. A false result leaves the ad open, and any throwable is logged rather than
        // rethrown.
        try {
            if (webViewController.getLayout().controls.form.submit(context, email, category,
                    review, adBase.getAd(), "0")) {
                if (adType == 2 && webViewController.getLayout() != null) {
                    AdTracking.getInstance().getSession().flush();
                }
                onClose(webViewController.getLayout());
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean onMotion(PokktMRAIDViewLayout layoutView, int x, int y, int xv, int yv) {
        // Reports every motion as handled without acting on it.
        return true;
    }

    @Override
    public void onHeadingChanged(float heading) {
        // A heading is forwarded only when a compass is available and the motion sensors are
        // active.
        if (null != webViewController && motionSensors.isCompassAvailable(context.getApplicationContext())
                && motionSensors.isActive()) {
            webViewController.setHeading(heading);
        }
    }

    @Override
    public void onHeadingProperties(String name, String value) {
        try {
            // Property updates are ignored while the sensors are inactive, and any exception from
            // the setter is logged instead of propagating.
            if (motionSensors.isActive()) {
                motionSensors.setHeadingProperties(name, value);
            }
        } catch (Exception e) {
            Logger.error("setHeadingProperties Failed", e);
        }
    }

    @Override
    public void onShakeProperties(String name, String value) {
        try {
            if (motionSensors.isActive()) {
                motionSensors.setShakeProperties(name, value);
            }
        } catch (Exception e) {
            Logger.error("setShakeProperties Failed", e);
        }
    }

    @Override
    public void onTiltProperties(String name, String value) {
        try {
            if (motionSensors.isActive()) {
                motionSensors.setTiltProperties(name, value);
            }
        } catch (Exception e) {
            Logger.error("setTiltProperties Failed", e);
        }
    }

    /**
     * Fetches the html for the ad and shows it
     *
     * @param htmlUrl     source handed to {@link GetHtmlTask}
     * @param baseUrl     base url for the web view
     * @param adBase      {@link AdBase} being shown
     */
    public void loadHtml(String htmlUrl, String baseUrl, AdBase adBase) {
        // The fetch is started with executeInParallel and reports back through the delegate. A
        // failure dismisses the ad through the listener, and a success passes the fetched markup
        // to show with the original base URL.
        new GetHtmlTask(context.getApplicationContext(), htmlUrl, new GetHtmlTask.GetHtmlDelegate() {

            @Override
            public void onFailure(String error) {
                Logger.info(error);
                if (eventListener != null) {
                    eventListener.onAdDismissed();
                }
            }

            @Override
            public void onSuccess(String result) {
                show(result, baseUrl, adBase);
            }
        }).executeInParallel();
    }

    /**
     * On-demand show the overlay ads using html string.
     *
     * @param html           html string for the web view
     * @param baseUrl        base url for the web view
     * @param adBase         {@link AdBase} being shown
     */
    public void show(String html, String baseUrl, AdBase adBase) {
        // The controller is null only after onClose, so in that case nothing is loaded and the ad
        // is dismissed instead.
        if (null != webViewController) {
            this.adBase = adBase;
            webViewController.load(baseUrl, html, this, adBase);

            // A new receiver is created on each show. Registration errors are logged, and the
            // already started load goes on.
            connectivityReceiver = new ConnectivityReceiver(this);
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                context.registerReceiver(connectivityReceiver, intentFilter);
            } catch (Throwable e) {
                Logger.error("Local Broadcast not available");
            }
        } else {
            removeSensors();
            eventListener.onAdDismissed();
        }
    }

    /**
     * Does nothing once onClose has cleared the controller or the layout is missing.
     */
    public void resume() {

        if (webViewController != null && webViewController.getLayout() != null) {
            webViewController.getLayout().resume();
        }
    }

    /**
     * Registers motion sensors when the helper allows it and seeds the page heading with the
     * helper's first stored value. It then starts location updates when permission is granted and
     * pushes the last known location at once, if there is one.
     */
    public final void registerSensors() {
        if (motionSensors.canRegister(context.getApplicationContext())) {
            motionSensors.register(context.getApplicationContext(), this);
            webViewController.setHeading(motionSensors.values[0]);
        }

        if (DeviceUtils.hasLocationPermission(context.getApplicationContext())) {
            DeviceUtils.startLocationUpdates(context.getApplicationContext(), this);
            Location lastLocation = DeviceUtils.getLastLocation(context.getApplicationContext());
            if (null != lastLocation) {
                if (null != webViewController) {
                    webViewController.updateLocation(lastLocation);
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: each step checks state first, and the finally block clears the
     * receiver so a second call does not unregister it again.
     */
    public void removeSensors() {
        if (motionSensors.isActive()) {
            motionSensors.unregister();
        }

        if (DeviceUtils.hasLocationPermission(context.getApplicationContext()) && DeviceUtils.isLocationUpdatesActive()) {
            DeviceUtils.stopLocationUpdates(context.getApplicationContext());
        }
        try {
            if (null != connectivityReceiver) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (Throwable e) {
            Logger.error("Local Broadcast not available");
        } finally {
            connectivityReceiver = null;
        }
    }

    /**
     * Valid only while the controller exists. InterstitialAd2 calls it from createView, before
     * anything can close.
     */
    public View getView() {
        return webViewController.getView();
    }
}
