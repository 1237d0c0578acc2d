/*
 * Tells the server that the app has been installed, using the "app_install_tracker" endpoint from
 * ApiRegistry for the URL, parameters and method. A non-empty response marks the install as
 * notified in SdkSettings; an empty one is only logged.
 */
package app.net.task;

import android.content.Context;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.data.SdkSettings;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * Request class for notify app install.
 */

public final class NotifyAppInstallTask extends ApiTask<String> {
    /**
     * Null when the endpoint is not registered; the getters then fall back to empty strings and
     * GET.
     */
    public final ApiEndpoint installTracker = ApiRegistry.getInstance().getEndpoint("app_install_tracker");

    public NotifyAppInstallTask(final Context context) {
        super(context);
    }

    @Override
    public String getParams() {
        return (installTracker != null && StringUtils.isNotEmpty(installTracker.getParams())) ?
                UrlBuilder.buildParams(context, installTracker.getParams()) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // We only report success or failure
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (installTracker != null && StringUtils.isNotEmpty(installTracker.getUrl())) {
            url = installTracker.getUrl();
            // When the base URL contains "testplay", the production API prefix is replaced by
            // AppConfig.BASE_URL itself.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (installTracker != null) ? installTracker.getMethod() : HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final String response) {
        if (StringUtils.isNotEmpty(response)) {
            Logger.info("successfully notified app install!");
            // Set only on a non-empty response, so a failed call leaves the flag unset.
            SdkSettings.getInstance(context).setAppInstallNotified(true);
        } else {
            Logger.info("failed to notify app install!");
        }
    }
}
