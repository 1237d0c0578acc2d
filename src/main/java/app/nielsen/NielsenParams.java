/*
 * Copies six string values out of a JSON object when it is built. optString yields "" for a
 * missing key, so after construction no field is null unless it is set later, since all fields are
 * public and mutable.
 */
package app.nielsen;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The values of the ad's "nielsen" object that NielsenTagTask puts into its tag.
 */
public class NielsenParams implements Serializable {
    /**
     * No value is validated, so each field holds whatever text the server sent.
     */
    public String clientId;
    public String campaignId;
    public String creativeId;
    public String placementId;
    public String asid;
    public String trackingUrl;

    /**
     * json must not be null, because the first optString call on a null reference throws
     * NullPointerException.
     */
    public NielsenParams(JSONObject json) {
        clientId = json.optString("clientId");
        campaignId = json.optString("campaignId");
        creativeId = json.optString("creativeId");
        placementId = json.optString("placementId");
        asid = json.optString("asid");
        trackingUrl = json.optString("trackingUrl");
    }

    public String getClientId() {
        return clientId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAsid() {
        return asid;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }
}
