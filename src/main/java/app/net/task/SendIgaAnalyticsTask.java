/*
 * Sends one analytics record, a session identifier and its duration, to the "iga_tracker" endpoint
 * from ApiRegistry. The constructor converts the duration from milliseconds to minutes, and
 * getParams passes both values into the endpoint's parameter template. onPostExecute tells the
 * delegate whether a non-empty response arrived.
 */
package app.net.task;

import android.content.Context;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * Request task for sending IGA Analytics.
 */
public final class SendIgaAnalyticsTask extends ApiTask<String> {

    /**
     * Interface definition for a callback to be invoked when sending analytics is done.
     *
     * @see SendIgaAnalyticsTask
     */
    public interface SendIgaDelegate extends Callback<Void, String> {
    }

    public String sessionId;
    /**
     * Session length in minutes as a float, derived once in the constructor.
     */
    public float durationMinutes;
    public SendIgaDelegate resultDelegate;

    /**
     * Null when the endpoint is not registered; the getters then return empty strings and GET.
     */
    public ApiEndpoint igaEndpoint = ApiRegistry.getInstance().getEndpoint("iga_tracker");

    public SendIgaAnalyticsTask(final Context context, final String sessionId,
                                final long timeInMillis, final SendIgaDelegate resultDelegate) {
        super(context);
        this.sessionId = sessionId;
        // Float division keeps fractions: 90000 ms gives 90 s, which gives 1.5 minutes.
        this.durationMinutes = (timeInMillis / 1000f) / 60f;
        this.resultDelegate = resultDelegate;
    }

    @Override
    public String getParams() {
        return (igaEndpoint != null && StringUtils.isNotEmpty(igaEndpoint.getParams())) ?
                UrlBuilder.buildParams(context, igaEndpoint.getParams(), sessionId, durationMinutes) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // we only report the status of success or failure to the result delegate
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (igaEndpoint != null && StringUtils.isNotEmpty(igaEndpoint.getUrl())) {
            url = igaEndpoint.getUrl();
            // When the base URL contains "testplay", the production API prefix is replaced with
            // AppConfig.BASE_URL.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (igaEndpoint != null) ? igaEndpoint.getMethod() : HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final String response) {
        // Without a delegate, the outcome is dropped after logging.
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for SendIGAAnalyticsTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        if (StringUtils.isNotEmpty(response)) {
            // Success carries no payload, which matches the delegate's Void result type.
            resultDelegate.onSuccess(null);
        } else {
            resultDelegate.onFailure("failed to send IGA Analytics data!");
        }
    }

}
