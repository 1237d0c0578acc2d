package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The SDK's settings, kept in SharedPreferences. The "settings" object of the ad-network response
 * fills them; each getter has a default for a value the server did not send. The player's texts
 * default to "", so that the host's ad-player config and then the presenter's own text apply.
 */
public class SdkSettings {

    public static SdkSettings instance;

    public final Context context;
    public final SharedPreferences prefs;

    public SdkSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SdkSettings getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new SdkSettings(app);
        }
        return instance;
    }

    /**
     * Stores every value of the server's settings object, as text under its own key.
     */
    public void save(JSONObject settings) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, settings.optString(key));
        }
        editor.apply();
    }

    public String getString(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    public int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(prefs.getString(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public void put(String key, Object value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * Connect and read timeout in ms.
     */
    public int getNetworkTimeout() {
        return getInt("networkTimeout", 10000);
    }

    /**
     * A random id made on first use and kept.
     */
    public synchronized String getDeviceId() {
        String id = getString("deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            put("deviceId", id);
        }
        return id;
    }

    public boolean isUserOptedOut() {
        return Boolean.parseBoolean(getString("userOptedOut", "false"));
    }

    public boolean isAppInstallNotified() {
        return Boolean.parseBoolean(getString("appInstallNotified", "false"));
    }

    public void setAppInstallNotified(boolean notified) {
        put("appInstallNotified", notified);
    }

    /**
     * Number of apps in the server's app/category list; 0 turns the campaign filter off.
     */
    public int getPackageCount() {
        return getInt("packageCount", 0);
    }

    public void setPackageCount(int count) {
        put("packageCount", count);
    }

    /**
     * -1 hides the mute button, 0 follows the ad-player config, 1 shows it.
     */
    public int getMuteMode() {
        return getInt("muteMode", 0);
    }

    /**
     * -1 never confirms a skip, 1 confirms until the reward time, 0 follows the ad-player config.
     */
    public int getSkipMode() {
        return getInt("skipMode", 0);
    }

    public String getSkipTimerMessage() {
        return getString("skipTimerMessage", "");
    }

    public String getIncentiveText() {
        return getString("incentiveText", "");
    }

    public String getIdleText() {
        return getString("idleText", "Video paused. Tap to continue");
    }

    public String getBrandingText() {
        return getString("brandingText", "Ad");
    }

    public String getSkipConfirmMessage() {
        return getString("skipConfirmMessage", "");
    }

    public String getSkipConfirmYesLabel() {
        return getString("skipConfirmYesLabel", "");
    }

    public String getSkipConfirmNoLabel() {
        return getString("skipConfirmNoLabel", "");
    }
}
