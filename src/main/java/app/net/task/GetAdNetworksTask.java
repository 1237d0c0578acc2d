/*
 * Fetches the ad-network list for an app and ad type, and one in-flight request serves every
 * caller. fetchAdNetworks starts a task only when none is pending; otherwise it only subscribes
 * the callback. When the task finishes, onPostExecute passes the parsed list, or a failure message
 * built from errorMessage, to each subscriber. The static instance and listeners are the shared
 * state, and every access to them here is under lock.
 */
package app.net.task;

import android.content.Context;

import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.ArrayList;
import java.util.List;

import app.campaign.CampaignConfig;
import app.logging.Logger;
import app.tracking.ErrorCode;
import app.error.NetworkException;
import app.parser.MapParser;
import app.util.AppConfig;
import app.util.UrlBuilder;

public final class GetAdNetworksTask extends ApiTask<List<AdNetwork>> {

    public String appId;

    public String adType;

    public static List<AdNetworksCallback> listeners = new ArrayList<>();

    public static final Object lock = new Object();

    public interface AdNetworksCallback extends Callback<List<AdNetwork>, String> {

    }

    public static GetAdNetworksTask instance = null;

    public String errorMessage = "";

    public GetAdNetworksTask(Context context, String appId, String adType) {
        super(context);

        this.appId = appId;
        this.adType = adType;
        Logger.debug("GetAdNetworksTask is ready to execute!");
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    // a single shared request serves every subscribed callback
    public static synchronized void fetchAdNetworks(final Context context, String appId, String adType, final AdNetworksCallback callback) {

        // Only the first call's appId and adType are used. Later calls made while that request is
        // pending only add their callback, and a callback already in the list (by equals) is not
        // added twice.
        synchronized (lock) {
            if (instance == null) {
                instance = new GetAdNetworksTask(context, appId, adType);
                instance.executeInParallel();
            }

            if (!listeners.contains(callback))
                listeners.add(callback);
        }
    }

    @Override
    public String getParams() {
        return UrlBuilder.buildAdNetworksParams(context, appId, adType);
    }

    @Override
    public List<AdNetwork> parseResponse(String json) {
        List<CampaignConfig> configs;
        try {
            configs = MapParser.parseCampaigns(context, json);

            // A missing or empty campaign list yields null with errorMessage left empty, so
            // listeners get the failure text with no detail; the same happens when the base class
            // catches an exception.
            if (configs == null || configs.isEmpty()) return null;

            return MapParser.toAdNetworks(context, configs);

        } catch (NetworkException e) {
            errorMessage = e.getMessage();
            Logger.error(errorMessage);
        } catch (Exception e) {
            errorMessage = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.errorWithException("Ad Network request failed ", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(List<AdNetwork> adNetworks) {
        notifyListeners(adNetworks);
    }

    public final void notifyListeners(final List<AdNetwork> adNetworks) {
        List<AdNetworksCallback> subscribers;
        synchronized (lock) {
            if (listeners == null) {
                Logger.debug("no subscribing resultDelegates for GetAdNetworksTask, cannot notify result!");
                return;
            }
            // Clearing listeners and instance before notifying lets a fetch started by a listener
            // start a fresh request.
            subscribers = new ArrayList<>(listeners);
            listeners.clear();
            instance = null;
        }
        // Callbacks run on the main thread outside the lock, so one that calls fetchAdNetworks can
        // take the lock and start a new request.
        for (AdNetworksCallback listener : subscribers) {
            if (listener != null) {
                if (adNetworks != null) {
                    listener.onSuccess(adNetworks);
                } else {
                    listener.onFailure("failed to get ad-networks " + errorMessage);
                }
            }
        }
    }

    @Override
    public String getUrl() {
        return AppConfig.adNetworksUrl;
    }
}
