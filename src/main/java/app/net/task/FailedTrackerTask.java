/*
 * Sends a tracking ping to an ad tracker URL and reports a failed ping to a separate
 * failed_tracker endpoint. doInBackground takes the URL from getUrl, which fills in the session-id
 * placeholder, and requests it with HttpClient. A non-success response or an exception hands that
 * URL to sendFailedTracker, which builds the report URL with buildFailedUrl and requests it once.
 * The response body is returned on success and null otherwise.
 */
package app.net.task;

import android.content.Context;

import java.util.UUID;

import app.logging.Logger;
import app.ApiRegistry;
import app.error.NetworkException;
import app.data.ApiEndpoint;
import app.session.UuidGenerator;
import app.util.AppConfig;
import app.util.HttpClient;
import app.util.StringUtils;
import app.util.UrlBuilder;

public final class FailedTrackerTask extends ApiTask<String> {

    public String trackerUrl;
    public String clickUrl;
    public ApiEndpoint failedTracker;

    public FailedTrackerTask(Context context, String url, String clickUrl) {
        super(context);
        this.trackerUrl = url;
        this.clickUrl = clickUrl;
        // The endpoint is looked up once at construction and may be null, which buildFailedUrl
        // checks before using it.
        this.failedTracker = ApiRegistry.getInstance().getEndpoint("failed_tracker");
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String parseResponse(String response) {
        return response;
    }

    @Override
    public String doInBackground(Void... params) {
        String className = FailedTrackerTask.class.getSimpleName();
        Logger.debug("executing " + className + "...");

        String url = null;
        try {
            url = getUrl();
            Logger.trackerLog("Calling SendTrackerTask with url " + url);
            Logger.debug("Calling SendTrackerTask with url " + url);

            HttpResponse httpResponse = HttpClient.execute(url, this.context);

            Logger.debug(className + ", response: " + httpResponse.toString());
            if(httpResponse.success) {
                Logger.info("successfully sent tracker!");
                return parseResponse(httpResponse.body);
            }
            else {
                Logger.info("failed to send tracker!");

                sendFailedTracker(url);
            }
        }
        catch(Exception e) {

                sendFailedTracker(url);

            Logger.errorWithException("failed to execute " + className + "!", e);
        }
        return null;
    }

    @Override
    public String getUrl() {

        // Trimming happens before the try, so only the placeholder substitution is covered by the
        // fallback below.
        trackerUrl = trackerUrl.trim();
        // on any error the failed tracker url is built and returned instead
        try{
            if(trackerUrl.contains("[POKKT_SESSION_ID]")) {
                //Session ID for Tracker API
                UUID uuid = UuidGenerator.getSessionId();
                // Every occurrence of the placeholder is replaced with the current session UUID,
                // or simply removed when no session id exists.
                trackerUrl = trackerUrl.replace("[POKKT_SESSION_ID]", uuid != null?uuid.toString():"");
            }
            }catch(Exception e){
                // On a substitution error the returned URL is already the failed-tracker report
                // for this URL, so doInBackground requests that report in place of the tracker.
                return buildFailedUrl(trackerUrl);
            }

        Logger.debug("Sending Tracker = " + trackerUrl);
        return trackerUrl;
    }

    public final String buildFailedUrl(String url) {
        String failedTrackerUrl = "";
        // If the endpoint, the URL, the base URL or the endpoint name is missing, the result is an
        // empty string.
        if(this.failedTracker != null && StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(this.failedTracker.getBaseUrl()) && StringUtils.isNotEmpty(this.failedTracker.getName())) {
            String baseURL = this.failedTracker.getBaseUrl();
            // For example, when AppConfig.BASE_URL contains "testplay", the endpoint's default API
            // prefix is swapped for AppConfig.BASE_URL and the rest of its path is kept.
            if (AppConfig.BASE_URL.contains("testplay"))
            {
                // in test mode, replace the default base url with the configured one
                baseURL = baseURL.replace("https://video.example/api/", AppConfig.BASE_URL);
            }
            failedTrackerUrl = baseURL + UrlBuilder.buildFailedTrackerQuery(context, this.failedTracker.getName(), url, clickUrl);
            Logger.trackerLog("Calling SendTrackerTask Failed with url " + failedTrackerUrl);
        }
        return failedTrackerUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void onPostExecute(String response) {
    }

    /**
     * Only NetworkException is handled here. The report is sent once, without retry, and its
     * response is only logged.
     */
    public final void sendFailedTracker(String url) {
        try {
            String failedTrackerUrl = buildFailedUrl(url);
            Logger.debug("Calling SendFailedTrackerTask with url " + failedTrackerUrl);

                HttpResponse response = HttpClient.execute(failedTrackerUrl, this.context);
                Logger.debug("SendFailedTracker response: " + response.toString());
        }
        catch (NetworkException e) {
            Logger.errorWithException("SendFailedTracker failed with ", e);
        }
    }
}
