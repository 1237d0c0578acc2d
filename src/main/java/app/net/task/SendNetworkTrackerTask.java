package app.net.task;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.event.NetworkEvent;
import app.logging.Logger;
import app.util.AppConfig;
import app.util.StringUtils;
import app.util.UrlBuilder;

/**
 * This is the request task for sending network click, download and install event.
 */

public final class SendNetworkTrackerTask extends ApiTask<String> {

    /**
     * Interface definition for a callback to be invoked when senting network tracker data is failed or succeeded.
     */
    public interface SendNetworkDelegate extends Callback<Void, String> {
    }

    public ApiEndpoint trackerEndpoint = ApiRegistry.getInstance().getEndpoint("network_event_tracker");
    public List<NetworkEvent> events;
    public SendNetworkDelegate resultDelegate;

    /**
     * {@link Context} in which the task is running.
     *
     * @param context        {@link Context}.
     * @param events         List of {@link NetworkEvent}.
     * @param resultDelegate {@link SendNetworkDelegate} for handling sucess and failure.
     */
    public SendNetworkTrackerTask(final Context context, final List<NetworkEvent> events, final SendNetworkDelegate resultDelegate) {
        super(context);
        this.events = events;
        this.resultDelegate = resultDelegate;
    }

    /**
     * Each event becomes {"network_id", "event", "count"}. An event that throws while being read
     * or put, including a null element, is logged and skipped, so the array can be shorter than
     * the list. A null list throws before the loop starts.
     */
    public static JSONArray toJsonArray(final List<NetworkEvent> events) {
        final JSONArray jsonArray = new JSONArray();

        for (final NetworkEvent event : events) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("network_id", event.getNetworkId());
                jsonObject.put("event", event.getEvent());
                jsonObject.put("count", event.getCount());
            } catch (final Throwable e) {
                Logger.errorWithException("Creating Tracking json failed", e);
                continue;
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    @Override
    public String getParams() {
        // The array is rebuilt on every call, so it reflects the list contents at that moment.
        return (trackerEndpoint != null && StringUtils.isNotEmpty(trackerEndpoint.getParams())) ?
                UrlBuilder.buildParams(context, trackerEndpoint.getParams(), toJsonArray(events)) : "";
    }

    @Override
    public String parseResponse(final String jsonResponse) {
        // We only report the status of success or failure to the result delegate
        return jsonResponse;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (trackerEndpoint != null && StringUtils.isNotEmpty(trackerEndpoint.getUrl())) {
            url = trackerEndpoint.getUrl();
            // With a "testplay" base URL, the fixed API prefix is replaced by that base URL.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", AppConfig.BASE_URL);
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (trackerEndpoint != null) ? trackerEndpoint.getMethod() : HttpMethod.GET;
    }

    /**
     * Any non-empty body counts as success, and the delegate receives null on success. Failure
     * sends a fixed message.
     */
    @Override
    public void onPostExecute(final String response) {
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for SendNetworkTrackerTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        if (StringUtils.isNotEmpty(response)) {
            resultDelegate.onSuccess(null);
        } else {
            resultDelegate.onFailure("failed to send network tracker data!");
        }
    }
}
