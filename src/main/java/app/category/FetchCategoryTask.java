/*
 * Downloads the list of app bundles with their categories, stores it for AppFilter's category
 * rules, and reports the outcome to a listener. The endpoint is looked up once at construction and
 * supplies the URL, the parameters and the HTTP method. parseResponse turns the body into the
 * result that onPostExecute passes on: an empty string on success, null on failure. On success it
 * saves the map through CategoryStore and records the map's size in SdkSettings, which
 * shouldFilter checks before applying any rule.
 */
package app.category;

import app.ApiRegistry;
import app.data.ApiEndpoint;
import app.data.SdkSettings;
import app.logging.Logger;
import app.net.task.ApiTask;
import app.net.task.Callback;
import app.net.task.HttpMethod;
import app.tracking.ErrorCode;
import app.util.AppConfig;
import app.util.CategoryStore;
import app.util.FileChecker;
import app.util.StringUtils;
import app.util.UrlBuilder;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchCategoryTask extends ApiTask<String> {

    public interface CategoryResultListener  extends Callback<String, String> {

    }

    public final ApiEndpoint request;
    public String errorMessage= "";
    public CategoryResultListener resultDelegate;


    /**
     * The endpoint may be missing from the registry; the getters below then fall back to an empty
     * value or to GET.
     */
    public FetchCategoryTask(final Context context, final CategoryResultListener callback) {
        super(context);
        this.resultDelegate = callback;
        this.request = ApiRegistry.getInstance().getEndpoint("get_apps_list");
    }

    @Override public String getParams() {
        if (request != null && StringUtils.isNotEmpty(request.getParams())) {
            return UrlBuilder.buildParams(context,request.getParams());
        } else {
            return "";
        }
    }

    @Override public String getUrl() {
        String url = "";
        if (request != null && StringUtils.isNotEmpty(request.getUrl())) {
            url = request.getUrl();
            // Against a test base URL, the production API host prefix is replaced with the test
            // host.
            if (AppConfig.BASE_URL.contains("testplay")) {
                url = url.replace("https://vdo.adserver.example/api/", "https://testplay.adserver.example/api/");
            }
        }
        return url;
    }

    @Override
    public String parseResponse(String response) {
        try{
            if (FileChecker.isNotEmpty(response)){
                JSONObject jsondata= new JSONObject(response);
                JSONArray applist=jsondata.optJSONArray("apps");
                if (applist!=null&&applist.length()>0){
                    // A later entry for the same bundle replaces the earlier one; duplicates are
                    // only logged.
                    HashMap<String,String> packagenames= new HashMap<>();
                for (int i=0;i<applist.length();i++){
                    JSONObject app=applist.optJSONObject(i);
                    String bundle= app.optString("bundleName");
                    String category=app.optString("iabCategoryName");
                    // Entries missing either a bundle or a category are skipped.
                    if (FileChecker.isNotEmpty(bundle) && FileChecker.isNotEmpty(category)) {
                        bundle=bundle.trim();
                        category=category.trim();
                        if(packagenames.containsKey(bundle)){
                            Logger.info("Duplicate:"+bundle+" "+category);
                        }
                        packagenames.put(bundle,category);
                    }
                }
                if (packagenames.size()>0){
                    // The count is recorded only after the save succeeds, so a nonzero count goes
                    // with a saved map.
                    if (CategoryStore.save(context,packagenames)){
                      SdkSettings.getInstance(context).setPackageCount(packagenames.size());
                      // An empty string signals success to onPostExecute; null signals failure.
                      return "";
                    }
                }

                }
            }
        }catch (Throwable t){
            // Any exception, such as a null entry in the array, gives the generic unknown error
            // instead of the message below.
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.errorWithException("Category request failed " , t);
            return null;
         }
         // Reached when the body is empty, has no apps, yields no usable entries, or the save
         // fails.
         errorMessage = "Failed to get category data";
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // Without a listener the result is dropped.
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for FetchCategoryTask not present, cannot notify result!");
            return;
        }
        if (result != null) {
            resultDelegate.onSuccess(result);
        }else{
            Logger.error(errorMessage);
            resultDelegate.onFailure(errorMessage);
        }
        return;
    }
    @Override public HttpMethod getMethod() {
        return (request != null ? request.getMethod() : HttpMethod.GET);
    }

}
