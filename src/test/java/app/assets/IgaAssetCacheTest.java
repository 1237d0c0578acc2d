/*
 * Robolectric tests for IgaAssetCache.fetchAdNetworks, whose result reaches the listener AdSdk
 * holds for the given request id, and for the trackers saveAsset sends. A successful fetch
 * delivers JSON with one container per asset type, each with an image path, an icon path, size and
 * offer id. A failed fetch delivers a message to that request's listener only. listen registers
 * such a listener and returns the array it fills, which tests poll with TestHost.await.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pokkt.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.AdSdk;
import app.callback.DownloadCallback;

@RunWith(RobolectricTestRunner.class)
public class IgaAssetCacheTest {

    /** Registers a listener for the request id; [0] gets the JSON, [1] the failure. */
    static String[] listen(String requestId) {
        final String[] result = new String[2];
        // Listeners are keyed by request id, so a failure on one request leaves another request's
        // listener untouched.
        AdSdk.getInstance().setIgaListener(requestId, new DownloadCallback<String, String>() {
            @Override
            public void onSuccess(String json) {
                result[0] = json;
            }

            @Override
            public void onFailure(String message) {
                result[1] = message;
            }
        });
        return result;
    }

    @Test
    public void fetchesFourContainersAndFiresTrackers() throws Exception {
        Activity activity = TestHost.setUp();
        String[] result = listen("IgaScreen");
        IgaAssetCache cache = new IgaAssetCache();
        cache.fetchAdNetworks(activity, AdSdk.getInstance().getAdNetworks(), "IgaScreen");
        // Waits for either outcome, so a failure is caught by the assertion rather than by a
        // timeout.
        TestHost.await(() -> result[0] != null || result[1] != null);
        assertNull(result[1]);
        JSONObject json = new JSONObject(result[0]);
        String[] types = {"FU", "BANNER", "HOARDING", "COLLECTIBLE"};
        // Widths are fixed per type while heights are read back. Each image path must end in width
        // x height .png, and each size must have been requested exactly once with its igaType.
        int[] sizes = {1, 512, 512, 64};
        for (int i = 0; i < 4; i++) {
            JSONObject asset = json.getJSONObject(types[i]);
            assertEquals("offer-iga1", asset.getString("offerId"));
            assertEquals(sizes[i], asset.getInt("width"));
            assertTrue(asset.getString("path").endsWith(sizes[i] + "x" + asset.getInt("height") + ".png"));
            assertTrue(new File(asset.getString("path")).length() > 0);
            File icon = new File(asset.getString("iconPath"));
            assertTrue(icon.getName().startsWith("icon") && icon.length() > 0);
            assertEquals(1, TestHost.server().requestsContaining("screen=IgaScreen&format=VIDEO&rewarded=false&appId=testApp&igaType="
                    + asset.getInt("igaType") + "&width=" + sizes[i] + "&height=" + asset.getInt("height")).size());
        }
        // Of these three calls, exactly two /track/iga_ requests result, one of them secondary.
        cache.saveAsset(activity, 1, "BANNER");
        cache.saveAsset(activity, 0, "FU");
        cache.saveAsset(activity, 1, "UNKNOWN");
        TestHost.await(() -> TestHost.server().requestsContaining("/track/iga_").size() == 2);
        assertEquals(1, TestHost.server().requestsContaining("/track/iga_secondary").size());
    }

    @Test
    public void failuresReachOnlyTheirCaller() throws Exception {
        Activity activity = TestHost.setUp();
        String[] missing = listen("NoIgaScreen");
        String[] other = listen("OtherRequest");
        new IgaAssetCache().fetchAdNetworks(activity, AdSdk.getInstance().getAdNetworks(), "NoIgaScreen");
        TestHost.await(() -> missing[1] != null);
        assertEquals("assets are not downloaded!", missing[1]);
        assertNull(other[1]);
        // An empty network list fails immediately, without a wait.
        new IgaAssetCache().fetchAdNetworks(activity, new ArrayList<>(), "OtherRequest");
        assertEquals("invalid or no IGA supporting ad-networks!", other[1]);
        assertNull(missing[0]);
        assertNull(other[0]);

        // an icon that fails to download leaves its container complete, without the icon
        String[] noIcon = listen("IgaBrokenIcon");
        new IgaAssetCache().fetchAdNetworks(activity, AdSdk.getInstance().getAdNetworks(), "IgaBrokenIcon");
        TestHost.await(() -> noIcon[0] != null);
        JSONObject fu = new JSONObject(noIcon[0]).getJSONObject("FU");
        assertTrue(new File(fu.getString("path")).length() > 0);
        // A failed icon leaves iconPath as an empty string while the image is still saved.
        assertEquals("", fu.getString("iconPath"));
    }
}
