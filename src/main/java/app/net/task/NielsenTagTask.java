/*
 * Sends a tracking tag as a GET request whose query string describes the ad, the device and the
 * user's opt-out state. getUrl returns the tracking URL carried by nielsenParams when it is valid.
 * getParams appends a query starting with "?", built from nielsenParams, SdkSettings and device
 * details. Both return an empty string if anything throws, for example when nielsenParams is null.
 * The response is only logged in onPostExecute, and no caller is notified.
 */
package app.net.task;

import android.content.Context;
import android.content.res.Configuration;

import java.sql.Timestamp;

import app.AdSdk;
import app.data.SdkSettings;
import app.logging.Logger;
import app.nielsen.NielsenParams;
import app.util.DeviceUtils;
import app.util.HttpClient;
import app.util.StringUtils;

/**
 * Request class for sending nielsen tag.
 */

public final class NielsenTagTask extends ApiTask<String> {
    /**
     * Supplies the client, campaign, creative, placement and asid values as well as the tracking
     * URL.
     */
    public NielsenParams nielsenParams;

    /**
     * Public constructor for the class.
     *
     * @param context       that the task needs to run.
     * @param nielsenParams instance of {@link NielsenParams}.
     */
    public NielsenTagTask(final Context context, final NielsenParams nielsenParams) {
        super(context);
        this.nielsenParams = nielsenParams;
    }

    /**
     * Returns "TAB" or "PHN" from the screen size class, or an empty string when consent is
     * GDPR-restricted, which leaves the c8 entry as "devgrp,".
     */
    public static String getDeviceType(final Context context) {
        if (AdSdk.getInstance().getConsentInfo().isGDPRRestricted()) {
            return "";
        }

        // The mask keeps only the size bits of screenLayout.
        final int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Size constants rise from small to xlarge, so large and xlarge screens give "TAB" while
        // small, normal or undefined ones give "PHN".
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "TAB" : "PHN";
    }

    @Override
    public String getParams() {
        String params;
        try {
            final StringBuilder paramsBuilder = new StringBuilder();
            // Entries are joined with "&" in a fixed order; the r entry comes last and holds the
            // current time from getTimestamp.
            paramsBuilder.append("?").append("ci=").append(nielsenParams.getClientId()).append("&")
                    .append("am=").append("3").append("&")
                    .append("at=").append("view").append("&")
                    .append("rt=").append("banner").append("&")
                    .append("st=").append("image").append("&")
                    .append("ca=").append(nielsenParams.getCampaignId()).append("&")
                    .append("cr=").append(nielsenParams.getCreativeId()).append("&")
                    .append("pc=").append(nielsenParams.getPlacementId()).append("&")
                    .append("ce=sampleads").append("&")
                    .append("c7=osgrp,ANDROID").append("&")
                    .append("c8=devgrp,").append(getDeviceType(context)).append("&")
                    .append("c9=devid,").append(SdkSettings.getInstance(context).getDeviceId()).append("&")
                    .append("c10=plt,").append("MBL").append("&")
                    .append("c12=apv,").append("8.0.0").append("&")
                    .append("c13=asid,").append(nielsenParams.getAsid()).append("&")
                    .append("c14=osver,").append(DeviceUtils.getOsVersion()).append("&")
                    .append("uoo=").append(isOptedOut()).append("&")
                    .append("r=").append(getTimestamp());

            params = paramsBuilder.toString();
        } catch (final Exception e) {
            params = "";
            Logger.info("failed to create parameters for sending nielsen tag");
        }
        return params;
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // we only report the status of success or failure to the result delegate.
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        try {
            // The URL is used only if it is non-empty and passes HttpClient.isValidUrl; otherwise
            // the empty string below is returned.
            if (StringUtils.isNotEmpty(nielsenParams.getTrackingUrl()) && HttpClient.isValidUrl(nielsenParams.getTrackingUrl())) {
                return nielsenParams.getTrackingUrl();
            }
        } catch (final Exception ignored) {
            Logger.info("failed to create url for sending nielsen tag");
        }

        return "";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final String response) {
        // An empty response counts as failure; in either case the outcome is only logged.
        if (StringUtils.isNotEmpty(response)) {
            Logger.info("successfully sent nielsen tag!");
        } else {
            Logger.info("failed to send nielsen tag!");
        }
    }

    /**
     * Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…" in local time, and removing the space
     * yields a single token such as "yyyy-mm-ddhh:mm:ss.f…".
     */
    public final String getTimestamp() {
        final Timestamp currentTimeStamp = new Timestamp(System.currentTimeMillis());
        return currentTimeStamp.toString().replace(" ", "");
    }

    /**
     * Appended to the query as "true" or "false" under uoo.
     */
    public final boolean isOptedOut() {
        return SdkSettings.getInstance(context).isUserOptedOut();
    }
}
