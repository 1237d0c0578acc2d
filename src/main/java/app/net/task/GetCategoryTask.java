/*
 * Downloads a server list of package-to-category maps and turns it into a count of installed apps
 * per category. parseResponse does the work on the response string: it records any failure text in
 * errorMessage and returns null. onPostExecute then hands the JSON string to the delegate on
 * success, or errorMessage on failure, so errorMessage must already be set when onPostExecute
 * reads it. URL, parameters and HTTP method all come from the "get_categories" endpoint in
 * ApiRegistry, falling back to empty strings and GET when that endpoint is not registered.
 */
package app.net.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.logging.Logger;
import app.tracking.ErrorCode;
import app.util.AppConfig;
import app.util.FileChecker;
import app.util.StringUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the request class for download category data list.
 */

public final class GetCategoryTask extends ApiTask<String> {
    /**
     * Failure text passed to onFailure; it stays empty when the response fails the validity check
     * or carries no "response" data.
     */
    public String errorMessage = "";
    /**
     * Resolved once per task at construction and may be null, which each getter checks.
     */
    public final ApiEndpoint categoryEndpoint = ApiRegistry.getInstance().getEndpoint("get_categories");

    /**
     * Interface definition for a callback to be invoked when load category is failed or succeeded.
     */
    public interface GetCategoryDelegate extends Callback<String, String> {
    }

    /**
     * Receives the result in onPostExecute; when null, the result is only logged.
     */
    public GetCategoryDelegate resultDelegate;

    /**
     * Public constructor for the class.
     *
     * @param context        {@link Context} that the task needs to run in.
     * @param resultDelegate {@link GetCategoryDelegate} for handling successful and failed.
     */
    public GetCategoryTask(final Context context, final GetCategoryDelegate resultDelegate) {
        super(context);
        this.resultDelegate = resultDelegate;
    }

    @Override
    public String getParams() {
        // Parameters are built only when the endpoint defines a non-empty parameter template;
        // otherwise the request carries none.
        return (categoryEndpoint != null && StringUtils.isNotEmpty(categoryEndpoint.getParams())) ?
                UrlBuilder.buildParams(context, categoryEndpoint.getParams()) : "";
    }

    @Override
    public String parseResponse(final String response) {
        try {
            if (FileChecker.isValid(response)) {
                // Collects the package name of every installed application so each category entry
                // can be matched against it.
                final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                final List<String> installedApps = new ArrayList<>();

                for (final ApplicationInfo packageInfo : packages) {
                    installedApps.add(packageInfo.packageName);
                }

                final JSONObject jsonResponse = new JSONObject(response);
                // The "response" field holds the category array as a string, so it is trimmed and
                // then parsed a second time below.
                final String responseData = jsonResponse.optString("response").trim();

                if (StringUtils.isNotEmpty(responseData)) {
                    final JSONArray categoryArray = new JSONArray(responseData);
                    final JSONObject jsonObject = new JSONObject();

                    for (int i = 0; i < categoryArray.length(); i++) {
                        final JSONObject objects = categoryArray.optJSONObject(i);

                        if (objects != null) {
                            final Iterator<String> keys = objects.keys();

                            while (keys.hasNext()) {
                                final String key = keys.next();

                                // Keys are package names and values are category names; entries
                                // for packages that are not installed are skipped.
                                if (installedApps.contains(key)) {
                                    // A value that is not a string throws here, and the outer
                                    // catch turns that into ERROR_UNKNOWN with a null result.
                                    final String cat = (String) objects.get(key);
                                    // Counts per category: for
                                    // [{"a.b":"games"},{"c.d":"games","e.f":"news"}] with a.b and
                                    // c.d installed, the result is {"games":2}.
                                    jsonObject.put(cat, jsonObject.optInt(cat, 0) + 1);
                                }
                            }
                        }
                    }
                    Logger.info("Category data :" + jsonObject.toString());

                    // An empty count means none of the listed packages is installed, and this is
                    // reported as a failure instead of an empty object.
                    if (jsonObject.length() > 0) {
                        return jsonObject.toString();
                    } else {
                        errorMessage = "Failed to get matching category";
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.errorWithException("Category request failed ", e);
        }
        return null;
    }

    @Override
    public String getUrl() {
        String url = "";
        if (categoryEndpoint != null && StringUtils.isNotEmpty(categoryEndpoint.getUrl())) {
            url = categoryEndpoint.getUrl();
            // When the base URL contains "testplay", the production API prefix in the configured
            // URL is swapped for the test one.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.sampleads.example/api/", "https://testplay.sampleads.example/api/");
            }
        }
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return (categoryEndpoint != null) ? categoryEndpoint.getMethod() : HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final String result) {
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for GetCategoryTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        // A null result means parseResponse failed or found no match, so the stored errorMessage
        // is passed on.
        if (result != null) {
            resultDelegate.onSuccess(result);
        } else {
            resultDelegate.onFailure(errorMessage);
        }
    }
}
