/*
 * Handles the ad response for one container. It copies the ad's offer id and its click and tracker
 * URLs onto the shared IgaAsset. It then asks the cache to download the icon, when the ad has one,
 * and the main asset. Both downloads report through listeners that hold this object and fill the
 * same IgaAsset. The container's callback fires when the downloads settle, and a failed ad request
 * goes to that same callback.
 */
package app.assets;

import app.callback.StringCallback;
import app.model.ad.Ad;
import app.util.FileChecker;
import app.util.FileUtil;

import android.content.Context;

import app.logging.Logger;
import app.net.task.GetAdTask;

import com.pokkt.sdk.AdConfig;

public class CampaignCallback implements GetAdTask.AdCallback {
    public final IgaAssetCache cache;
    public final IgaAsset asset;
    public final AdConfig config;
    public final Context context;
    public final StringCallback<String> callback;

    public CampaignCallback(IgaAssetCache cache, IgaAsset asset, AdConfig config, Context context, StringCallback<String> callback) {
        super();
        this.cache = cache;
        this.asset = asset;
        this.config = config;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Ad ad) {
        asset.offerId = ad.getOfferId();
        asset.clickUrl = ad.clickUrl;
        asset.primaryUrl = ad.primaryUrl;
        asset.secondaryUrl = ad.secondaryUrl;

        String extension = FileUtil.getExtension(ad.assetUrl);
        // The icon file takes the main asset's extension, not the icon URL's. For a 512x256 config
        // and an extension e, the names are "icon512x256" + e and "512x256" + e, so containers of
        // different sizes don't overwrite each other.
        String iconFileName = "icon" + config.sWidth + "x" + config.sHeight + extension;
        // The icon download starts first, but the two downloads run in parallel and may finish in
        // either order; the listeners check each other's fields to cope with that.
        if (FileChecker.isValid(ad.iconUrl)) {
            cache.downloadAsset(context, ad.iconUrl, iconFileName, FileUtil.getCacheFolder(), new IconDownloadListener(CampaignCallback.this));
        }

        String fileName = config.sWidth + "x" + config.sHeight + extension;
        cache.downloadAsset(context, ad.assetUrl, fileName, FileUtil.getCacheFolder(), new AssetDownloadListener(CampaignCallback.this, ad));

    }

    @Override
    public void onFailure(String error) {
        Logger.debug("failed to receive campaign for " + config.sWidth + "x" + config.sHeight + ": " + error);
        // Failure is passed on through onSuccess, so the cache still counts this container as
        // answered and can finish the whole request.
        callback.onSuccess(error);
    }
}
