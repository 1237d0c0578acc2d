package app.util;

import android.content.Context;

import com.pokkt.PokktAds;
import com.pokkt.sdk.AdConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

import app.AdSdk;
import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.data.AdFeedback;
import app.data.GratificationInfo;
import app.data.SdkSettings;
import app.session.UuidGenerator;

/**
 * Builds request params from an endpoint's params template. The template's placeholders
 * [APP_ID], [DEVICE_ID], [USER_ID], [SDK_VERSION], [POKKT_SESSION_ID], [PACKAGE_NAME],
 * [OS_VERSION] and [DEVICE_TYPE] are filled with url-encoded values, then each method appends its
 * own values as named params. Results start with "?" (or the template's "&"), empty for an empty
 * template with nothing appended.
 */
public class UrlBuilder {

    /** The text with its placeholders filled. */
    public static String fill(Context context, String text) {
        AdSdk sdk = AdSdk.getInstance();
        String[] values = {
                "[APP_ID]", sdk.getAppId(),
                "[DEVICE_ID]", SdkSettings.getInstance(context).getDeviceId(),
                "[USER_ID]", sdk.getThirdPartyUserId(),
                "[SDK_VERSION]", PokktAds.VERSION,
                "[POKKT_SESSION_ID]", UuidGenerator.getSessionId().toString(),
                "[PACKAGE_NAME]", context.getPackageName(),
                "[OS_VERSION]", DeviceUtils.getOsVersion(),
                "[DEVICE_TYPE]", DeviceUtils.getDeviceType(context)};
        String result = text == null ? "" : text.trim();
        for (int i = 0; i < values.length; i += 2) {
            result = result.replace(values[i], encode(values[i + 1]));
        }
        return result;
    }

    /** The filled template followed by the name/value pairs. */
    public static String compose(Context context, String template, Object... pairs) {
        StringBuilder params = new StringBuilder(fill(context, template));
        if (params.length() > 0 && params.charAt(0) != '?' && params.charAt(0) != '&') {
            params.insert(0, '?');
        }
        for (int i = 0; i < pairs.length; i += 2) {
            params.append(params.length() == 0 ? "?" : "&").append(pairs[i]).append('=')
                    .append(encode(pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1])));
        }
        return params.toString();
    }

    public static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static String buildParams(Context context, String template) {
        return compose(context, template);
    }

    public static String buildParams(Context context, String template, GratificationInfo info) {
        return compose(context, template, "screenId", info.screenId, "network", info.networkLabel, "vc", info.amount);
    }

    public static String buildParams(Context context, String template, AdFeedback feedback) {
        return compose(context, template, "offerId", feedback.getOfferId(), "email", feedback.getEmail(),
                "category", feedback.getCategory(), "review", feedback.getReview(), "position", feedback.getPosition());
    }

    public static String buildParams(Context context, String template, String sessionId, float minutes) {
        return compose(context, template, "sessionId", sessionId, "duration", minutes);
    }

    public static String buildParams(Context context, String template, JSONArray events) {
        return compose(context, template, "events", events);
    }

    public static String buildCategoryParams(Context context, String template, String categoriesJson) {
        return compose(context, template, "categories", categoriesJson);
    }

    /** The named endpoint's params template, filled, with the session. */
    public static String buildSessionParams(Context context, String endpointName, String sessionJson) {
        return compose(context, templateOf(endpointName), "session", sessionJson);
    }

    /** The named endpoint's params template, filled, with the failed url and click url. */
    public static String buildFailedTrackerQuery(Context context, String endpointName, String url, String clickUrl) {
        return compose(context, templateOf(endpointName), "url", url, "clickUrl", clickUrl);
    }

    public static String templateOf(String endpointName) {
        ApiEndpoint endpoint = ApiRegistry.getInstance().getEndpoint(endpointName);
        return endpoint != null ? endpoint.getParams() : "";
    }

    public static String buildAdNetworksParams(Context context, String appId, String adType) {
        return compose(context, "", "appId", appId, "adType", adType, "deviceId",
                SdkSettings.getInstance(context).getDeviceId(), "sdkVersion", PokktAds.VERSION,
                "packageName", context.getPackageName());
    }

    /** The network's ad url (placeholders filled) with the screen, format, reward flag and app id. */
    public static String buildAdUrl(Context context, String url, AdConfig config) {
        String params = compose(context, "", "screen", config.screenId, "format", config.adFormat,
                "rewarded", config.isRewarded, "appId", AdSdk.getInstance().getAppId());
        if (config.igaType > 0) {
            params = compose(context, params, "igaType", config.igaType, "width", config.sWidth, "height", config.sHeight);
        }
        return HttpClient.appendParams(fill(context, url), params);
    }
}
