/*
 * Sends session details as a JSON payload to the session_tracker endpoint and tells a delegate
 * whether the call got a reply. The URL, request parameters and HTTP method all come from the
 * registry endpoint. When the endpoint is missing they fall back to empty strings and GET.
 * onPostExecute then maps a non-empty response to success and anything else to failure.
 */
package app.net.task;

import android.content.Context;

import org.json.JSONObject;

import app.logging.Logger;
import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

public final class SessionTrackerTask extends ApiTask<String> {

    public JSONObject payload;
    public ApiEndpoint sessionTracker;
    public ResultDelegate resultDelegate;

    public interface ResultDelegate extends Callback<Void, String> {}

    public SessionTrackerTask(Context context, JSONObject payload, ResultDelegate listener) {
        super(context);
        this.sessionTracker = ApiRegistry.getInstance().getEndpoint("session_tracker");
        this.payload = payload;
        this.resultDelegate = listener;
    }

    @Override
    public String getParams() {
        if(sessionTracker != null && StringUtils.isNotEmpty(sessionTracker.getName())) {
            // The payload travels serialized as a JSON string inside the parameters built for the
            // endpoint name.
            return UrlBuilder.buildSessionParams(context, sessionTracker.getName(), payload.toString());
        }
        return "";
    }

    @Override
    public String parseResponse(String response) {
        return response;
    }

    @Override
    public String getUrl() {
        String url = "";
        if(sessionTracker != null && StringUtils.isNotEmpty(sessionTracker.getName())) {
            url = sessionTracker.getBaseUrl();
            if(AppConfig.BASE_URL.contains("testplay")) { // in test mode, point the url at the configured base url
                url = url.replace("https://video.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public void onPostExecute(String response) {
        if(resultDelegate == null) {
            Logger.debug("resultDelegate for SendSessionDetailsTask not present, cannot notify result!");
            return;
        }

        // An empty or absent response counts as failure. Success carries no value, so the delegate
        // receives null.
        if(StringUtils.isNotEmpty(response)) {
            resultDelegate.onSuccess(null);
        }
        else {
            resultDelegate.onFailure("failed to send session data!");
        }
    }

    @Override
    public HttpMethod getMethod() {
        return sessionTracker != null ? sessionTracker.getMethod() : HttpMethod.GET;
    }
}
