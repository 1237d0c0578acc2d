package app.assets;

import app.callback.DownloadCallback;
import app.util.FileChecker;

/**
 * Reports the container only if the asset is already stored. Otherwise AssetDownloadListener
 * reports when it finishes.
 */
public class IconDownloadListener implements DownloadCallback<String, String> {
    public final CampaignCallback campaign;

    public IconDownloadListener(final CampaignCallback campaign) {
        super();
        this.campaign = campaign;
    }

    /**
     * A failed icon download reports the container only if the asset is already stored; otherwise
     * AssetDownloadListener sees the error and reports without waiting for the icon.
     */
    @Override
    public void onFailure(String error) {
        campaign.asset.errorMessage = error;
        if (FileChecker.isValid(campaign.asset.path)) {
            campaign.callback.onSuccess(error);
        }
    }

    @Override
    public void onSuccess(String path) {
        campaign.asset.iconPath = path;
        if (FileChecker.isValid(campaign.asset.path)) {
            campaign.callback.onSuccess(path);
        }
    }
}
