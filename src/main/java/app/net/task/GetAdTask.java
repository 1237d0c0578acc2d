/*
 * Requests one ad for a given ad network and AdConfig, turns the response into an Ad and reports
 * it to an AdCallback. parseResponse runs on the worker thread and returns null when the network
 * is not eligible for the config or the campaign is filtered, recording the reason in
 * errorMessage. onPostExecute then calls onSuccess with the ad, or onFailure with the config and
 * that reason.
 */
package app.net.task;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.List;

import app.sdk.tracker.CpiFilter;
import app.category.AppFilter;
import app.model.ad.Ad;
import app.model.ad.AdFactory;
import app.parser.AdConfigParser;
import app.error.NetworkException;
import app.util.AppConfig;
import app.util.UrlBuilder;
import app.logging.Logger;
import app.tracking.ErrorCode;
import app.tracking.TrackingEvent;

public final class GetAdTask extends ApiTask<Ad> {

    public AdNetwork adNetwork;

    public AdConfig adConfig;

    public interface AdCallback extends Callback<Ad, String> {

    }

    public AdCallback resultDelegate;

    public String errorMessage = "";

    public GetAdTask(Context context, AdNetwork network, @NonNull AdConfig config, AdCallback callback) {
        super(context);
        this.adNetwork = network;
        this.adConfig = config;
        this.resultDelegate = callback;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Ad parseResponse(String response) {
        Ad ad;
        try {
            // Parsing runs before the eligibility check, so an exception it throws is reported in
            // place of the eligibility reason.
            String result = AdConfigParser.parse(response, adConfig);

            if (!adNetwork.getAdNetworkInfo().isEligibleFor(adConfig)) {
                errorMessage = "AdUnit Not Supported";
                return null;
            }

            ad = AdFactory.create(result, context, adNetwork.getAdNetworkInfo(), adConfig);

            if (AppFilter.shouldFilter(ad, context)) {
                errorMessage = "Invalid Campaign";

                Logger.error(errorMessage);

                // report the filtered campaign to every CPI filter tracker
                if (ad.getTrackers() != null) {

                    // Trackers are keyed by event label, and the raw cast lets this entry be read
                    // as CpiFilter objects; each one fires a FailedTrackerTask with the ad's click
                    // URL.
                    List<CpiFilter> cpiTrackers = (List) ad.getTrackers().get(TrackingEvent.CPI_FILTER.getLabel());
                    if (cpiTrackers != null && !cpiTrackers.isEmpty()) {
                        for (CpiFilter tracker : cpiTrackers) {
                            FailedTrackerTask trackerTask = new FailedTrackerTask(this.context, tracker.getUrl(), ad.getClickUrl());
                            trackerTask.executeSerially();
                        }
                    }
                }

                return null;
            }

            if (ad.shouldSaveResponse()) {
                ad.saveResponse(result);
            }
            return ad;

        } catch (NetworkException e) {
            errorMessage = e.getMessage();
            Logger.error(errorMessage);
        } catch (Throwable throwable) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.errorWithException("Ad request failed ", throwable);
        }
        return null;
    }

    @Override
    public String getParams() {
        // Parameters travel inside the URL built by getUrl, so the base request and its log see
        // the URL alone.
        return "";
    }

    @Override
    public void onPostExecute(Ad ad) {
        // only continue if resultDelegate (notify listeners) is available
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for GetAdTask not present, cannot notify result!");
            return;
        }
        if (ad != null) {
            resultDelegate.onSuccess(ad);
        } else {
            resultDelegate.onFailure("failed to get ad with " + adConfig.toStringForLog() + "! " + errorMessage);
        }
    }

    @Override
    public String getUrl() {

        String url = adNetwork.getAdNetworkInfo().getAdUrl();
        String newUrl = UrlBuilder.buildAdUrl(context, url, adConfig);
        // When the configured base URL contains "testplay", the fixed API prefix in the built URL
        // is replaced by that base URL.
        if (AppConfig.BASE_URL.contains("testplay")) {
            newUrl = newUrl.replace("https://vdo.adserver.example/api/", AppConfig.BASE_URL);
        }
        return newUrl;
    }
}
