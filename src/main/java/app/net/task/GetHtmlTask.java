package app.net.task;

import android.content.Context;

import androidx.annotation.NonNull;

import app.logging.Logger;
import app.util.StringUtils;

/**
 * Request class for loading HTML content.
 */

public final class GetHtmlTask extends ApiTask<String> {

    /**
     * Interface definition for a callback to be invoked when the HTML content is loaded or failed to load.
     */
    public interface GetHtmlDelegate extends Callback<String, String> {
    }

    public String url;
    public GetHtmlDelegate resultDelegate;

    /**
     * Public constructor for the class.
     *
     * @param context        {@link Context} that this task runs upon.
     * @param url            URL for the request to be loaded.
     * @param resultDelegate {@link GetHtmlDelegate} for handling success or failure.
     */
    public GetHtmlTask(final Context context, final String url, @NonNull final GetHtmlDelegate resultDelegate) {
        super(context);
        this.context = context;
        this.url = url;
        this.resultDelegate = resultDelegate;
    }

    @Override
    public String getParams() {
        return "";
    }

    /**
     * The raw body is passed through unparsed, and onPostExecute decides whether it counts as
     * success.
     */
    @Override
    public String parseResponse(final String jsonResponse) {
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    public void onLoadProgress(final String content) {
    }

    /**
     * Null and empty content both count as failure. The delegate then gets a fixed message that
     * does not include the URL.
     */
    @Override
    public void onPostExecute(final String content) {
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for GetHTMLTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        if (StringUtils.isNotEmpty(content)) {
            Logger.debug("Got response of :" + url);
            resultDelegate.onSuccess(content);
        } else {
            resultDelegate.onFailure("failed to load html content!");
        }
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }
}
