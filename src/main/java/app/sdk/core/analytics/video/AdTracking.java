package app.sdk.core.analytics.video;

import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.AdSdk;
import app.logging.Logger;
import app.net.task.SessionTrackerTask;
import app.sdk.core.tracking.AdType;

/**
 * Playback analytics: the {@link Tracker} records the player's events into the {@link Session},
 * which sends them in one report on {@link Session#flush()}.
 */
public class AdTracking {
    private static AdTracking instance;

    public final Session session = new Session();
    public final Tracker tracker = new Tracker();

    public static synchronized AdTracking getInstance() {
        if (instance == null) {
            instance = new AdTracking();
        }
        return instance;
    }

    public Session getSession() {
        return session;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /** The events recorded since the last flush. */
    public class Session {
        public final List<JSONObject> events = new ArrayList<>();
        public Context context;

        synchronized void add(Context ctx, JSONObject event) {
            if (ctx != null) {
                context = ctx.getApplicationContext();
            }
            events.add(event);
        }

        /**
         * Sends the recorded events with SessionTrackerTask and clears them with the ad's type and
         * duration. Nothing is sent when empty.
         */
        public synchronized void flush() {
            if (events.isEmpty()) {
                return;
            }
            Context ctx = context != null ? context : AdSdk.getInstance().getContext();
            try {
                JSONObject payload = new JSONObject();
                if (tracker.adType != null) {
                    payload.put("adType", tracker.adType.name());
                }
                payload.put("duration", tracker.duration);
                payload.put("events", new JSONArray(events));
                if (ctx != null) {
                    new SessionTrackerTask(ctx, payload, null).executeSerially();
                }
            } catch (JSONException e) {
                Logger.error("failed to build session payload", e);
            }
            events.clear();
            // the ad type and duration are this session's ad's: the next session starts without them
            tracker.adType = null;
            tracker.duration = 0;
        }
    }

    /** Records each playback event with the position (ms) and mute state, and the ready state. */
    public class Tracker {
        public boolean muted;
        public boolean ready;
        public AdType adType;
        public int duration;

        public void track(Context context, AdEvent event, int positionMs) {
            try {
                JSONObject json = new JSONObject();
                json.put("event", event.name());
                json.put("position", positionMs);
                json.put("muted", muted);
                session.add(context, json);
            } catch (JSONException e) {
                Logger.error("failed to record " + event, e);
            }
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        /** The player is prepared: remembers the ad type and duration (ms). */
        public void trackReady(Context context, View adView, AdType adType, int durationMs) {
            this.ready = true;
            this.adType = adType;
            this.duration = durationMs;
            if (context != null) {
                session.context = context.getApplicationContext();
            }
        }

        public void reset() {
            muted = false;
            ready = false;
        }
    }
}
