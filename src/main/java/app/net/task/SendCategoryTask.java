package app.net.task;

import android.content.Context;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * This is the request task for sending category data.
 */

public final class SendCategoryTask extends ApiTask<String> {

    /**
     * Interface definition for a callback to be invoked when senting category data is failed or succeeded.
     */
    public interface SendCategoryDelegate extends Callback<Void, String> {
    }

    /**
     * May be null, in which case the accessors fall back to an empty string and GET.
     */
    public ApiEndpoint categoryCountEndpoint = ApiRegistry.getInstance().getEndpoint("post_categories_count");
    /**
     * Passed to buildCategoryParams as given, without being parsed here.
     */
    public String categoriesJson;
    public SendCategoryDelegate resultDelegate;

    /**
     * @param context        {@link Context} that the task needs to run in.
     * @param categoriesJson The categories data in json format.
     * @param resultDelegate {@link SendCategoryDelegate} for handling success and failure.
     */
    public SendCategoryTask(final Context context, final String categoriesJson, final SendCategoryDelegate resultDelegate) {
        super(context);
        this.categoriesJson = categoriesJson;
        this.resultDelegate = resultDelegate;
    }

    @Override
    public String getParams() {
        return (categoryCountEndpoint != null && StringUtils.isNotEmpty(categoryCountEndpoint.getParams())) ?
                UrlBuilder.buildCategoryParams(context, categoryCountEndpoint.getParams(), categoriesJson) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // We only report success or failure
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (categoryCountEndpoint != null && StringUtils.isNotEmpty(categoryCountEndpoint.getParams())) {
            url = categoryCountEndpoint.getUrl();
            // With a "testplay" base URL, the fixed API prefix is replaced by that base URL.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (categoryCountEndpoint != null) ? categoryCountEndpoint.getMethod() : HttpMethod.GET;
    }

    /**
     * Any non-empty body counts as success. The delegate gets null then, because the body carries
     * nothing it needs.
     */
    @Override
    public void onPostExecute(final String response) {
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for SendCategoryTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        if (StringUtils.isNotEmpty(response)) {
            resultDelegate.onSuccess(null);
        } else {
            resultDelegate.onFailure("failed to send category data!");
        }
    }
}
