/*
 * Turns one ad JSON object into an Ad. Scalar values are read with opt calls, so a missing key
 * falls back to a default. Trackers are grouped by event, actions are built one per entry, and
 * verifications are collected from either JSON or XML. A JSONException from a malformed root, a
 * tracker without event or url, or a non-object entry becomes a NetworkException, so the caller
 * sees a single error type.
 */
package app.model.ad;

import android.content.Context;

import com.pokkt.sdk.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.ad.verification.OmidVerification;
import app.campaign.CampaignConfig;
import app.error.NetworkException;
import app.logging.Logger;
import app.nielsen.NielsenParams;
import app.sdk.core.model.AdAction;
import app.sdk.tracker.CpiFilter;

/**
 * Builds an {@link Ad} from the ad JSON that AdConfigParser took out of the server response.
 */
public final class AdFactory {

    /**
     * Holds only static methods and is never instantiated.
     */
    private AdFactory() {
    }

    public static Ad create(String json, Context context, CampaignConfig networkInfo, AdConfig config) throws NetworkException {
        try {
            // Throws JSONException for text that is not a JSON object; the catch below turns it
            // into a NetworkException.
            JSONObject root = new JSONObject(json);
            Ad ad = new Ad();
            ad.config = config;
            ad.adId = root.optString("id");
            ad.offerId = root.optString("offerId");
            ad.kind = root.optString("kind", Ad.KIND_VIDEO);
            ad.bundle = root.optString("bundle");
            ad.rule = root.optString("rule");
            ad.videoUrl = root.optString("mediaUrl");
            ad.clickUrl = root.optString("clickUrl");
            ad.html = root.optString("html");
            ad.baseUrl = root.optString("baseUrl");
            // A missing or non-numeric vc gives 0, and skipTime and rewardSeconds below do the
            // same.
            ad.virtualCurrency = root.optDouble("vc", 0);
            ad.skipTime = root.optInt("skipTime", 0);
            ad.rewardSeconds = root.optInt("rewardSeconds", 0);
            ad.rewardText = root.optString("rewardText");
            ad.recordingMode = root.optString("recordingMode");
            // The match ignores case, so "Video" or "VIDEO" select REPLAY_MODE_VIDEO, while any
            // other value or a missing key keeps the default REPLAY_MODE_NONE.
            if ("video".equalsIgnoreCase(root.optString("replayMode"))) {
                ad.replayMode = Ad.ReplayMode.REPLAY_MODE_VIDEO;
            }
            // Without an overlay object the three overlay fields keep their defaults of "" and 0.
            JSONObject overlay = root.optJSONObject("overlay");
            if (overlay != null) {
                ad.overlayUrl = overlay.optString("url");
                ad.overlayText = overlay.optString("text");
                ad.overlayDuration = overlay.optInt("duration", 0);
            }
            ad.errorReason = root.optString("errorReason");
            ad.networkAd = root.optBoolean("network", false);
            ad.saveResponse = root.optBoolean("saveResponse", false);
            ad.iconUrl = root.optString("iconUrl");
            ad.assetUrl = root.optString("assetUrl");
            ad.primaryUrl = root.optString("primaryUrl");
            ad.secondaryUrl = root.optString("secondaryUrl");

            JSONObject nielsen = root.optJSONObject("nielsen");
            if (nielsen != null) {
                ad.nielsenParams = new NielsenParams(nielsen);
            }

            // The null check sits in the loop condition, so a missing array adds nothing.
            // getString throws when event or url is missing, which fails the whole ad. For
            // example, two entries with event "start" end up as one list of two CpiFilters under
            // the key "start".
            JSONArray trackers = root.optJSONArray("trackers");
            for (int i = 0; trackers != null && i < trackers.length(); i++) {
                JSONObject tracker = trackers.getJSONObject(i);
                String event = tracker.getString("event");
                List<CpiFilter> list = ad.trackers.get(event);
                if (list == null) {
                    list = new ArrayList<>();
                    ad.trackers.put(event, list);
                }
                // An entry without an offset gets CpiFilter.NO_OFFSET.
                list.add(new CpiFilter(tracker.getString("url"), tracker.optDouble("offset", CpiFilter.NO_OFFSET)));
            }

            JSONArray actions = root.optJSONArray("actions");
            for (int i = 0; actions != null && i < actions.length(); i++) {
                // getJSONObject throws for an entry that is not an object, and the ad then fails
                // like a bad tracker.
                ad.actions.add(new AdAction(actions.getJSONObject(i)));
            }

            // opt returns the raw value of whatever type; only an array or a string is handled,
            // and anything else adds no verifications.
            addVerifications(ad.verificationResources, root.opt("verifications"));
            return ad;
        } catch (JSONException e) {
            // Keeps the parser's message after a fixed prefix so the cause reaches the caller.
            throw new NetworkException("invalid ad: " + e.getMessage());
        }
    }

    /**
     * Verifications come as a JSON array of objects or as an XML string of Verification elements
     * (VAST AdVerifications). Entries without a resource url (not omid) are left out.
     */
    static void addVerifications(List<OmidVerification> out, Object node) throws JSONException {
        // Entries are gathered here first and filtered into out at the end, so out only ever
        // receives entries that have a resource url.
        List<OmidVerification> found = new ArrayList<>();
        // In the array case getJSONObject throws JSONException for a non-object entry; this method
        // does not catch it, so create fails the whole ad.
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                found.add(new OmidVerification(array.getJSONObject(i)));
            }
        } else if (node instanceof String && !((String) node).trim().isEmpty()) {
            try {
                // Any XML failure is logged and swallowed. A parse error leaves found empty, while
                // a failure inside the loop keeps the entries already added.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(((String) node).getBytes(StandardCharsets.UTF_8)));
                // Matches Verification elements at any depth, in document order.
                NodeList nodes = doc.getElementsByTagName("Verification");
                for (int i = 0; i < nodes.getLength(); i++) {
                    found.add(new OmidVerification(nodes.item(i)));
                }
            } catch (Exception e) {
                Logger.error("invalid verification xml", e);
            }
        }
        for (OmidVerification verification : found) {
            // A null or empty resource url drops the entry, whichever of the two formats it came
            // from.
            if (verification.getResourceUrl() != null && !verification.getResourceUrl().isEmpty()) {
                out.add(verification);
            }
        }
    }
}
