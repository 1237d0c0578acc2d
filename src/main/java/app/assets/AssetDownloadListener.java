/*
 * Records the result of a container's main asset download on the IgaAsset it shares with
 * CampaignCallback. A failure is reported at once. A success is reported once any icon download
 * has also stored a path or an error.
 */
package app.assets;

import app.callback.DownloadCallback;
import app.model.ad.Ad;
import app.util.FileChecker;

public class AssetDownloadListener implements DownloadCallback<String, String> {
    public final CampaignCallback campaign;
    public final Ad ad;

    public AssetDownloadListener(final CampaignCallback campaign, final Ad ad) {
        super();
        this.campaign = campaign;
        this.ad = ad;
    }

    @Override
    public void onFailure(String error) {
        campaign.asset.errorMessage = error;
        // Failure is passed on through onSuccess with the error text, so IgaAssetCache counts this
        // container as answered whether or not its files arrived.
        campaign.callback.onSuccess(error);
    }

    @Override
    public void onSuccess(String path) {
        campaign.asset.path = path;
        boolean allTasksCompleted = true;
        // with an icon, wait until the icon has been downloaded too (or has failed)
        if (FileChecker.isValid(ad.iconUrl)) {
            allTasksCompleted = FileChecker.isValid(campaign.asset.iconPath) || FileChecker.isValid(campaign.asset.errorMessage);
        }
        if (allTasksCompleted) {
            campaign.callback.onSuccess(path);
        }
    }
}
