package app.campaign;

import app.parser.MapParser;
import app.util.FileChecker;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdFormat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <CODE>CampaignConfig</CODE> stores data of a single campaign detailing what it is for and when to serve.
 *
 */
public class CampaignConfig implements Serializable {
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    public static final long serialVersionUID = 2L;

    public String bundle = "";
    public String extrasJson = "";
    public String label = "";

    public long timestamp = 0L;

    public String rule = "";
    public Map<String, String> extras = new HashMap<>();

    /**
     * Any flag value other than 0 counts as allowed, and 1 is the default.
     */
    public int rewardedFlag = 1;
    public int interstitialFlag = 1;
    public String token = "";
    /**
     * The url the network's ads are requested from.
     */
    public String adUrl = "";

    /**
     * Creates an empty <CODE>CampaignConfig</CODE>.
     */
    public CampaignConfig() {
    }

    /**
     * Creates a <CODE>CampaignConfig</CODE> object with provided arguments.
     *
     * @param bundle     The bundle.
     * @param label      The label for the campaign.
     * @param rule       The rule to be used.
     * @param extrasJson The extra parameters to be used in JSON string.
     */
    public CampaignConfig(String bundle, String label, String rule, String extrasJson) {
        this.bundle = bundle;
        this.extrasJson = extrasJson;
        this.label = label;
        this.rule = rule;
    }

    /**
     * The state of the campaign.
     */
    public int state = 2;

    /**
     * Method to get timestamp value for the campaign.
     *
     * @return A long timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the rewarded flag.
     *
     * @param flag Accepted values 0 for not allowed 1 for allowed.
     */
    public void setRewardedFlag(int flag) {
        this.rewardedFlag = flag;
    }

    /**
     * Sets the timestamp for the campaign.
     *
     * @param timestamp The timestamp value.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Method to set the token related to the ad.
     *
     * @param token The token related to the ad.
     */
    public void setToken(String token) {
        // A null or empty token keeps the previous token.
        if (FileChecker.isNotEmpty(token)) {
            this.token = token;
        }
    }

    /**
     * Method to check if the campaign is eligible for the given ad config.
     *
     * @param adConfig the <CODE>AdConfig</CODE> object, the current ad config.
     * @return True if the ad config is for branding or banner or actual config matches.
     */
    public boolean isEligibleFor(AdConfig adConfig) {
        // Example: a rewarded config with rewardedFlag 0 is refused, while interstitialFlag only
        // affects non-rewarded configs.
        boolean isEligible;

        //Branding ads are always eligible.
        if (adConfig.adFormat == AdFormat.BRANDING) {
            isEligible = true;
        }
        //Banner
        else if (adConfig.adFormat == AdFormat.BANNER){
            isEligible = true;
        }
        else {
            //Not eligible if
            //1.Its a rewarded config and rewarded not allowed(flag is 0) or
            //2.Its not a rewarded config and interstitial not allowed(flag is 0)
            isEligible = !(
                    ((rewardedFlag == 0) && adConfig.isRewarded) ||
                            ((interstitialFlag == 0) && !(adConfig.isRewarded)));
        }

        return isEligible;
    }

    /**
     * Method to get the extra parameters details.
     *
     * @return A Map with values of the extra parameters.
     */
    public Map<String, String> getExtras() {
        // Extras are parsed on first use. An empty result is parsed again on every call, and once
        // the map is non-empty it is not refreshed when extrasJson changes.
        if (extras.isEmpty()) {
            extras = MapParser.parse(extrasJson);
        }

        return extras;
    }

    /**
     * Sets the interstitial flag. If its set to 0, then campaign is not eligible for non rewarded configs
     *
     * @param flag Accepted values 0 for not allowed 1 for allowed.
     */
    public void setInterstitialFlag(int flag) {
        this.interstitialFlag = flag;
    }

    /**
     * Method to get the campaign label.
     *
     * @return The campaign label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Method to set the campaign state.
     *
     * @param state The state of the campaign.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Method to get the package name related to the campaign.
     *
     * @return The package name related to the campaign.
     */
    public String getBundle() {
        return bundle;
    }

    /**
     * Method to get the rule value.
     *
     * @return a json in string format containing current rule details.
     */
    public String getRule() {
        return rule;
    }

    /**
     * Equality and hash use bundle alone, so configs that differ only in rule, label, flags or
     * state are the same key in sets and maps.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CampaignConfig campaignConfig = (CampaignConfig) o;

        return bundle.equals(campaignConfig.bundle);
    }

    public int getState() {
        return state;
    }

    /**
     * Method to get ad related token.
     *
     * @return A token related to ad.
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns true if its an active campaign.
     *
     * @return whether campaign is active or not.
     */
    public boolean isActiveState() {
        // The default state 2 is not active.
        return state == 1 ||
                state == 3 ||
                state == 5;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int hashCode() {
        return bundle.hashCode();
    }
}
