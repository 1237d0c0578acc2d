package app.ad.verification;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.Logger;

/**
 * Keeps the one viewability session of the ad on screen: the ad view, the views over it, the
 * verification resources, and the events the presenter reports while the session is active.
 */
public class AdManager {
    /** Put into the creative by {@link #injectScript(String)}; it collects the events the page reports. */
    public static final String VERIFICATION_SCRIPT = "<script type=\"text/javascript\">"
            + "window.adVerification={events:[],track:function(n){this.events.push(n);}};</script>";

    private static AdManager instance;

    public View adView;
    public final List<View> views = new ArrayList<>();
    public final List<OmidVerification> verifications = new ArrayList<>();
    public final List<String> trackedEvents = new ArrayList<>();
    public boolean sessionActive;
    public boolean active;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void startSession(WebView webView, List<OmidVerification> resources, List<? extends View> subViews) {
        endSession();
        trackedEvents.clear();
        register(webView, resources, subViews);
    }

    public void startSession(WebView webView, List<? extends View> subViews) {
        startSession(webView, null, subViews);
    }

    /** Registers the video view and its verifications; the events of a running session are kept. */
    public void registerViews(View videoView, List<OmidVerification> resources, List<? extends View> subViews) {
        if (!sessionActive) {
            trackedEvents.clear();
        }
        register(videoView, resources, subViews);
    }

    private void register(View view, List<OmidVerification> resources, List<? extends View> subViews) {
        adView = view;
        views.clear();
        if (subViews != null) {
            views.addAll(subViews);
        }
        verifications.clear();
        if (resources != null) {
            verifications.addAll(resources);
        }
        sessionActive = true;
        active = true;
        Logger.debug("viewability session started with " + verifications.size() + " verification resource(s)");
    }

    /** A view shown over the ad (e.g. the overlay) that does not hide it. */
    public void attachOverlay(View overlay) {
        if (overlay != null && sessionActive) {
            views.add(overlay);
        }
    }

    /** Records the event while the session is active; properties are only logged. */
    public void trackEvent(String name, HashMap<String, Object> properties) {
        if (!sessionActive || !active) {
            return;
        }
        trackedEvents.add(name);
        Logger.debug("viewability event " + name + (properties != null ? " " + properties : ""));
    }

    /** false suspends event recording until the next session starts. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void endSession() {
        if (sessionActive) {
            Logger.debug("viewability session ended");
        }
        sessionActive = false;
        active = false;
        adView = null;
        views.clear();
    }

    public void reset() {
        endSession();
        verifications.clear();
    }

    /** The html with the verification script put at the start of its head (or of the page). */
    public String injectScript(String html) {
        if (html == null) {
            return null;
        }
        int head = html.toLowerCase().indexOf("<head>");
        if (head < 0) {
            return VERIFICATION_SCRIPT + html;
        }
        int at = head + "<head>".length();
        return html.substring(0, at) + VERIFICATION_SCRIPT + html.substring(at);
    }

    public boolean isSessionActive() {
        return sessionActive;
    }
}
