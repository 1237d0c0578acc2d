package ads.adapter.admob;

import app.campaign.CampaignConfig;
import app.logging.Logger;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.pokkt.PokktAds;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdFormat;

import org.json.JSONObject;

public class AdMobAdapterBase {

    public static final String BASE_TAG = "a.a.a.c";
    public CampaignConfig networkInfo;
    public String testDeviceIds = "";

    // Resolves the AdMob ad unit from the screen mapping, falling back to the config's screen id
    public String getAdUnitId(AdConfig config) {
        String adunitId = "";
        if (networkInfo.getExtras().containsKey("screens_mapping_data")) {
            try {
                JSONObject jsonObject = new JSONObject(networkInfo.getExtras().get("screens_mapping_data"));
                String screenObject = "";
                if (AdFormat.VIDEO == config.adFormat) {
                    screenObject = jsonObject.optString(config.isRewarded ? "AdMob_Rewarded_Video" : "AdMob_Non_Rewarded_Video");
                }
                if (AdFormat.INTERSTITIAL == config.adFormat) {
                    screenObject = jsonObject.optString("AdMob_Interstitial");
                }
                if (AdFormat.BANNER == config.adFormat) {
                    screenObject = jsonObject.optString("AdMob_Banner");
                }
                if (!TextUtils.isEmpty(screenObject)) {
                    adunitId = (new JSONObject(screenObject)).optString("network_screen", "").trim();
                }
            } catch (Throwable t) {
                Logger.errorWithException(BASE_TAG + " Invalid Mapping Json", t);
            }
        }
        if (adunitId.length() == 0) {
            return config.screenId;
        } else {
            return adunitId;
        }
    }

    public void addGdprExtras(AdRequest.Builder builder) {
        // "npa" set to "1" asks the network for non-personalized ads while consent is restricted.
        if (PokktAds.getDataAccessConsent().isGDPRRestricted()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    public void addTestDevices(AdRequest.Builder builder) {
        // The ids are comma-separated and not trimmed. For example, "a, b" adds "a" and " b".
        if (testDeviceIds != null && testDeviceIds.length() > 0) {
            for (String deviceId : testDeviceIds.split(",")) {
                Logger.debug(BASE_TAG + " Test Device Id for AdMob: " + deviceId);
                builder.addTestDevice(deviceId);
            }
        }
    }
}
