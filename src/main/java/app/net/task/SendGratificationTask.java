/*
 * Reports a mediation gratification to the server through the "gratification_tracker" endpoint
 * from ApiRegistry. getParams fills that endpoint's parameter template from gratificationInfo, and
 * getUrl and getMethod read the same endpoint. onPostExecute only logs whether the response was
 * non-empty, and no caller is notified.
 */
package app.net.task;

import android.content.Context;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.data.GratificationInfo;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * This is the request class for sending mediation gratification.
 */

public final class SendGratificationTask extends ApiTask<String> {
    /**
     * Fixed at construction and handed to UrlBuilder when the parameters are built.
     */
    public final GratificationInfo gratificationInfo;
    /**
     * Null when the endpoint is not registered; the URL and parameters are then empty and the
     * method is GET.
     */
    public ApiEndpoint gratificationEndpoint = ApiRegistry.getInstance().getEndpoint("gratification_tracker");

    public SendGratificationTask(final Context context, final GratificationInfo gratificationInfo) {
        super(context);
        this.gratificationInfo = gratificationInfo;
    }

    @Override
    public String getParams() {
        return (gratificationEndpoint != null && StringUtils.isNotEmpty(gratificationEndpoint.getParams())) ?
                UrlBuilder.buildParams(context, gratificationEndpoint.getParams(), gratificationInfo) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // We only report the status of success or failure to the result delegate
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (gratificationEndpoint != null && StringUtils.isNotEmpty(gratificationEndpoint.getUrl())) {
            url = gratificationEndpoint.getUrl();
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
        return (gratificationEndpoint != null) ? gratificationEndpoint.getMethod() : HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final String response) {
        // Any non-empty body counts as success; its content is not inspected.
        if (StringUtils.isNotEmpty(response)) {
            Logger.info("successfully sent mediation gratify");
        } else {
            Logger.info("failed to sent mediation gratify");
        }
    }
}
