package app.parser;

import com.pokkt.sdk.AdConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.NetworkException;

/**
 * Reads the ad server's answer to an ad request: {"success":true,"ad":{...}} gives the ad JSON,
 * {"success":false,"message":"..."} an error.
 */
public final class AdConfigParser {

    private AdConfigParser() {
    }

    /** Returns the ad JSON string; throws NetworkException with the server's message on an error. */
    public static String parse(String response, AdConfig config) throws NetworkException {
        if (response == null || response.trim().isEmpty()) {
            throw new NetworkException("empty ad response for " + config.screenId);
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success", false)) {
                throw new NetworkException(json.optString("message", "no ad for " + config.screenId));
            }
            JSONObject ad = json.optJSONObject("ad");
            if (ad == null) {
                throw new NetworkException("no ad for " + config.screenId);
            }
            return ad.toString();
        } catch (JSONException e) {
            throw new NetworkException("invalid ad response: " + e.getMessage());
        }
    }
}
