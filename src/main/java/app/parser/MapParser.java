package app.parser;

import android.content.Context;

import com.pokkt.sdk.adnetworks.AdNetwork;
import com.pokkt.sdk.adnetworks.GoogleAdNetwork;
import com.pokkt.sdk.adnetworks.PokktNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.AdSdk;
import app.ApiRegistry;
import app.campaign.CampaignConfig;
import app.data.ApiEndpoint;
import app.data.SdkSettings;
import app.error.NetworkException;
import app.logging.Logger;
import app.net.task.HttpMethod;

/**
 * Parses the ad-network response and flat JSON maps.
 */
public final class MapParser {

    /**
     * Label of the Google Mobile Ads network; every other label is the SDK's own network.
     */
    public static final String GOOGLE_LABEL = "admob";

    /**
     * @return the keys of a JSON object with their values as text (a nested object or array as
     * its JSON text); an empty map for empty or bad input.
     */
    public static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Logger.error("invalid map json: " + json);
        }
        return map;
    }

    /**
     * Reads the ad-network response: returns its "networks", registers its "endpoints" in
     * ApiRegistry, stores its "settings" in SdkSettings and its "screens" in AdSdk.
     *
     * @throws NetworkException with the server's message for an error response.
     */
    public static List<CampaignConfig> parseCampaigns(Context context, String json) throws NetworkException {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            throw new NetworkException("invalid ad-network response");
        }
        JSONArray networks = root.optJSONArray("networks");
        if (!root.optBoolean("success", true) || networks == null) {
            throw new NetworkException(root.optString("message", "no ad-networks in response"));
        }

        List<CampaignConfig> configs = new ArrayList<>();
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.optJSONObject(i);
            if (n == null) {
                continue;
            }
            Object extras = n.opt("extras");
            CampaignConfig config = new CampaignConfig(n.optString("bundle"), n.optString("label"),
                    n.optString("rule"), extras == null ? "" : extras.toString());
            config.setRewardedFlag(n.optInt("rewardedFlag", 1));
            config.setInterstitialFlag(n.optInt("interstitialFlag", 1));
            config.setState(n.optInt("state", 2));
            config.setToken(n.optString("token"));
            config.setTimestamp(n.optLong("timestamp"));
            config.adUrl = n.optString("adUrl");
            configs.add(config);
        }

        JSONArray endpoints = root.optJSONArray("endpoints");
        for (int i = 0; endpoints != null && i < endpoints.length(); i++) {
            JSONObject e = endpoints.optJSONObject(i);
            if (e != null) {
                HttpMethod method = "POST".equals(e.optString("method").toUpperCase(Locale.US)) ? HttpMethod.POST : HttpMethod.GET;
                ApiRegistry.getInstance().register(new ApiEndpoint(e.optString("name"), e.optString("url"), e.optString("params"), method));
            }
        }

        JSONObject settings = root.optJSONObject("settings");
        if (settings != null) {
            SdkSettings.getInstance(context).save(settings);
        }
        JSONObject screens = root.optJSONObject("screens");
        AdSdk.getInstance().screens = screens != null ? screens : new JSONObject();
        return configs;
    }

    /**
     * One network per config: GoogleAdNetwork for the "admob" label, PokktNetwork for the rest.
     */
    public static List<AdNetwork> toAdNetworks(Context context, List<CampaignConfig> configs) {
        List<AdNetwork> networks = new ArrayList<>();
        for (CampaignConfig config : configs) {
            if (GOOGLE_LABEL.equalsIgnoreCase(config.getLabel())) {
                networks.add(new GoogleAdNetwork(context, config));
            } else {
                networks.add(new PokktNetwork(context, config));
            }
        }
        return networks;
    }
}
