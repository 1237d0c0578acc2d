package app;

import com.pokkt.PokktAds;
import com.pokkt.sdk.AdConfig;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.campaign.CampaignConfig;
import app.data.GratificationInfo;
import app.event.NetworkEvent;
import app.net.task.SendGratificationTask;
import app.net.task.SendNetworkTrackerTask;
import app.parser.MapParser;

/**
 * Passes an ad's impression, click and reward to the delegate of its screen; a click is also
 * reported to the server as a network event.
 */
public class AdEventTracker {

    /** The configs whose delegate heard adGratified in the show now ending. */
    public final Set<AdConfig> gratified = ConcurrentHashMap.newKeySet();

    public void trackImpression(AdConfig config, CampaignConfig networkInfo) {
        PokktAds.PokktAdDelegate delegate = AdSdk.getInstance().delegates.get(config.screenId);
        if (delegate != null) {
            delegate.adDisplayedResult(config.screenId, true, "");
        }
    }

    public void trackClick(AdConfig config, CampaignConfig networkInfo) {
        PokktAds.PokktAdDelegate delegate = AdSdk.getInstance().delegates.get(config.screenId);
        if (delegate != null) {
            delegate.adClicked(config.screenId);
        }
        if (networkInfo != null && AdSdk.getInstance().getContext() != null) {
            new SendNetworkTrackerTask(AdSdk.getInstance().getContext(), Collections.singletonList(
                    new NetworkEvent(networkInfo.getLabel(), "click", 1)), null).executeInParallel();
        }
    }

    /**
     * A reward from a mediated network is also reported to the server.
     */
    public void trackGratification(AdConfig config, CampaignConfig networkInfo, double vc) {
        AdSdk sdk = AdSdk.getInstance();
        PokktAds.PokktAdDelegate delegate = sdk.delegates.get(config.screenId);
        if (delegate != null) {
            gratified.add(config);
            delegate.adGratified(config.screenId, vc);
        }
        if (networkInfo != null && MapParser.GOOGLE_LABEL.equalsIgnoreCase(networkInfo.getLabel()) && sdk.getContext() != null) {
            new SendGratificationTask(sdk.getContext(), new GratificationInfo(config.screenId, networkInfo.getLabel(), vc)).executeInParallel();
        }
    }
}
