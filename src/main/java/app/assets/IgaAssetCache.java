/*
 * Loads in-game ad assets for a fixed set of four containers, keyed by type. fetchAdNetworks
 * resets every container. tryNetworks then takes the first network that is initialised and
 * supports the config, and starts one ad request per container, each with its own cloned config.
 * Each request's CampaignCallback fills the shared IgaAsset and downloads its files. When a
 * container answers, readyCount goes up and notifyIfComplete sends one JSON result to AdSdk once
 * every container has answered. saveAsset later fires a tracker URL for one container.
 */
package app.assets;

import app.AdSdk;
import app.callback.DownloadCallback;
import app.callback.StringCallback;
import app.util.FileChecker;

import android.content.Context;

import app.logging.Logger;
import app.net.task.FailedTrackerTask;
import app.net.task.FileDownloadTask;
import app.net.task.GetAdTask;

import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.AdNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgaAssetCache {
    /**
     * Maps each container type to its IgaAsset. The constructor fills four entries, and the map's
     * size is the number of answers notifyIfComplete waits for.
     */
    public Map<String, IgaAsset> assetsByType = null;
    /**
     * Counts containers that have answered in the current fetch, with or without files; reset()
     * sets it back to 0.
     */
    public int readyCount = 0;
    public IgaAssetCache() {
        super();
        assetsByType = new HashMap<>();
        assetsByType.put("FU", IgaAsset.create("FU", 1, 1, 1));
        assetsByType.put("BANNER", IgaAsset.create("BANNER", 512, 256, 2));
        assetsByType.put("HOARDING", IgaAsset.create("HOARDING", 512, 512, 2));
        assetsByType.put("COLLECTIBLE", IgaAsset.create("COLLECTIBLE", 64, 64, 2));
    }

    /**
     * Counts containers whose main asset path passes FileChecker, that is, those with a stored
     * download rather than just an answer.
     */
    public final int countReadyAssets() {
        int result = 0;
        for (String key: assetsByType.keySet()) {
            IgaAsset asset = assetsByType.get(key);
            if (asset == null) {
                continue;
            }
            if (FileChecker.isValid(asset.path)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Picks the primary tracker URL for status 1 and the secondary one for any other status, then
     * sends it with the container's offer id on a serial task. An unknown container type does
     * nothing.
     */
    public void saveAsset(Context context, int statusCode, String containerType) {
        IgaAsset asset = assetsByType.get(containerType);
        if (asset == null) {
            return;
        }
        String trackerUrl = null;
        if (1 == statusCode) {
            trackerUrl = asset.primaryUrl;
        } else {
            trackerUrl = asset.secondaryUrl;
        }
        FailedTrackerTask task = new FailedTrackerTask(context, trackerUrl, asset.offerId);
        task.executeSerially();
    }

    /**
     * The callback built here runs once for each answer from the container. That includes
     * failures, since those also arrive as onSuccess with the error text.
     */
    public final void fetchForNetwork(final Context context, final IgaAsset asset, AdNetwork network, final AdConfig config) {
        this.fetchCampaign(context, asset, network, config, new StringCallback<String>() {
            @Override
            public void onSuccess(String data) {
                IgaAssetCache.this.readyCount++;
                IgaAssetCache.this.notifyIfComplete(config);
            }
        });
    }

    public final void fetchCampaign(Context context, IgaAsset container, AdNetwork network, AdConfig config, StringCallback<String> callback) {
        GetAdTask task = new GetAdTask(context, network, config, new CampaignCallback(this, container, config, context, callback));
        // Requests run in parallel, so the containers may answer in any order.
        task.executeInParallel();
    }

    /**
     * Wraps a parallel file download. Progress is ignored, and success or failure is logged and
     * then passed to the given listener.
     */
    public final void downloadAsset(final Context context, final String url, String name, String folder, final DownloadCallback<String, String> callback) {
        FileDownloadTask download = new FileDownloadTask(context, url, name, folder, new FileDownloadTask.DownloadCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String path) {
                Logger.debug("successfully downloaded asset: " + path);
                callback.onSuccess(path);
            }

            @Override
            public void onFailure(String error) {
                Logger.debug("failed to download asset " + url + ", error: " + error);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
        download.executeInParallel();
    }

    public void fetchAdNetworks(Context context, List<AdNetwork> networks, String requestId) {
        // Resets first so that paths, errors and readyCount from an earlier request don't mix into
        // this one.
        this.reset();
        AdConfig config = new AdConfig(requestId);
        this.tryNetworks(config, networks.listIterator(), context);
    }

    /**
     * Does nothing until readyCount reaches the container count. Then, if no main asset was
     * stored, the request fails. Otherwise every container, ready or not, becomes one entry in a
     * JSON object keyed by type. For example, with four answers of which one has a path, the
     * result holds all four entries.
     */
    public final void notifyIfComplete(AdConfig config) {
        int expected = this.assetsByType.size();
        int assets = this.countReadyAssets();
        if (this.readyCount < expected) {
            return;
        }
        Logger.debug("all IGA assets are ready!");
        if (assets < 1) {
            AdSdk.getInstance().notifyFailed(config, "assets are not downloaded!");
            return;
        }
        JSONObject response = new JSONObject();
        for (String key: this.assetsByType.keySet()) {
            JSONObject asset = new JSONObject();
            try {
                IgaAsset container = this.assetsByType.get(key);
                asset.put("offerId", container.offerId);
                asset.put("path", container.path);
                asset.put("iconPath", container.iconPath);
                asset.put("width", container.width);
                asset.put("height", container.height);
                asset.put("igaType", container.igaType);
                asset.put("igaContainerType", container.igaContainerType);
                asset.put("igaFUClickUrl", container.clickUrl);
                asset.put("errorMessage", container.errorMessage);
                response.put(key, asset);
            } catch (JSONException ex) {
                // A container whose entry can't be built is logged and left out of the response.
                Logger.debug(ex);
            }
        }
        AdSdk.getInstance().notifySuccess(config, response.toString());
    }

    /**
     * Walks the list recursively. A skipped network moves the same iterator on, and reaching the
     * end with no usable network fails the request. Only the first usable network is used: once
     * its requests start, the later networks are not tried.
     */
    public final void tryNetworks(AdConfig config, ListIterator<AdNetwork> iter, Context context) {
        if (iter == null || iter.hasNext() == false) {
            AdSdk.getInstance().notifyFailed(config, "invalid or no IGA supporting ad-networks!");
            return;
        }
        AdNetwork network = iter.next();
        if (network.isInitialised() == false || network.supportsAdConfig(config) == false) {
            this.tryNetworks(config, iter, context);
            return;
        }
        for (String key: this.assetsByType.keySet()) {
            IgaAsset container = this.assetsByType.get(key);
            if (container == null) {
                continue;
            }
            // Each container gets its own config from clone before its type and size are
            // set. CampaignCallback later reads these for file names.
            AdConfig conf = config.clone();
            conf.igaType = container.igaType;
            conf.sWidth = container.width;
            conf.sHeight = container.height;
            this.fetchForNetwork(context, container, network, conf);
        }
    }

    /**
     * Blanks the per-fetch fields to empty strings rather than null.
     */
    public final void reset() {
        for (String key: this.assetsByType.keySet()) {
            IgaAsset container = this.assetsByType.get(key);
            if (container == null) {
                continue;
            }
            container.offerId = "";
            container.path = "";
            container.iconPath = "";
            container.clickUrl = "";
            container.primaryUrl = "";
            container.secondaryUrl = "";
            container.errorMessage = "";
        }
        this.readyCount = 0;
    }
}
