package app.net.task;

import android.content.Context;

import app.ApiRegistry;
import app.data.AdFeedback;
import app.data.ApiEndpoint;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * This is the request task for sending thumbs up/down feedback.
 */

public final class SubmitFeedbackTask extends ApiTask<String> {
    public AdFeedback adFeedback;
    /**
     * May be null, in which case the accessors fall back to an empty string and GET.
     */
    public ApiEndpoint feedbackEndpoint = ApiRegistry.getInstance().getEndpoint("submit_feedback");

    /**
     * Public constructor for the task.
     *
     * @param context    {@link Context} in which the task is running.
     * @param adFeedback {@link AdFeedback} value.
     */
    public SubmitFeedbackTask(final Context context, final AdFeedback adFeedback) {
        super(context);
        this.adFeedback = adFeedback;
    }

    @Override
    public String getParams() {
        // The query is built from the endpoint's params together with the feedback values.
        return (feedbackEndpoint != null && StringUtils.isNotEmpty(feedbackEndpoint.getParams())) ?
                UrlBuilder.buildParams(context, feedbackEndpoint.getParams(), adFeedback) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // We only report the status of success or failure to the result delegate
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (feedbackEndpoint != null && StringUtils.isNotEmpty(feedbackEndpoint.getUrl())) {
            url = feedbackEndpoint.getUrl();
            // With a "testplay" base URL, the fixed API prefix is replaced by that base URL.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (feedbackEndpoint != null) ? feedbackEndpoint.getMethod() : HttpMethod.GET;
    }

    /**
     * There is no delegate, so the outcome is only logged. adFeedback must be non-null here
     * because its offer id is read on both paths.
     */
    @Override
    public void onPostExecute(final String response) {
        if (StringUtils.isNotEmpty(response)) {
            Logger.info("successfully sent ad-feedback for offerId: " + adFeedback.getOfferId());
        } else {
            Logger.info("failed to send ad-feedback for offerId: " + adFeedback.getOfferId());
        }
    }
}
