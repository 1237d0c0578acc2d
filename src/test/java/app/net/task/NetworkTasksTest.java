/*
 * Checks the failure paths of the network tasks one by one, mostly by calling their methods
 * directly instead of through the SDK. parseResponse on GetAdNetworksTask and GetAdTask must turn
 * each bad or negative response into null with an errorMessage. FileDownloadTask must report each
 * download failure in errorCode and, after onPostExecute, to its callback. FailedTrackerTask must
 * report a failing tracker to the failed_tracker endpoint and leave a working one alone; these
 * last two run against TestHost's local server, whose /fail paths answer 500.
 */
package app.net.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pokkt.TestHost;
import com.pokkt.sdk.AdConfig;
import com.pokkt.sdk.adnetworks.PokktNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

import app.campaign.CampaignConfig;

@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {

    /**
     * The socket is closed as the try block ends, so the returned URL names a port that was free a
     * moment ago and now has no listener, and connecting to it fails.
     */
    static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/t";
        }
    }

    @Test
    public void parseErrorsBecomeFailureMessages() {
        Context context = RuntimeEnvironment.getApplication();
        GetAdNetworksTask networks = new GetAdNetworksTask(context, "a", "video");
        String[][] networkCases = {
                {"<html>", "invalid ad-network response"},
                {"{\"success\":false,\"message\":\"unknown app\"}", "unknown app"},
                {"{\"success\":true}", "no ad-networks in response"},
                {"{\"networks\":[]}", ""}};
        for (String[] c : networkCases) {
            // The task is reused, so its message is reset; the last case parses to null yet sets
            // no message, which only this reset lets the check see.
            networks.errorMessage = "";
            assertNull(networks.parseResponse(c[0]));
            assertEquals(c[1], networks.errorMessage);
        }

        CampaignConfig info = new CampaignConfig("b", "pokkt", "", "");
        GetAdTask ad = new GetAdTask(context, new PokktNetwork(context, info), new AdConfig("S"), null);
        // The last two messages are checked only up to their prefix, since these inputs fix no
        // more of the text.
        String[][] adCases = {
                {null, "empty ad response for S"},
                {"{\"success\":false,\"message\":\"no fill\"}", "no fill"},
                {"{\"success\":true}", "no ad for S"},
                {"[1]", "invalid ad response: "},
                {"{\"success\":true,\"ad\":{\"trackers\":[{\"event\":\"start\"}]}}", "invalid ad: "}};
        for (String[] c : adCases) {
            assertNull(ad.parseResponse(c[0]));
            assertTrue(ad.errorMessage, ad.errorMessage.startsWith(c[1]));
        }
        String valid = "{\"success\":true,\"ad\":{\"vc\":3}}";
        // A delta of 0 demands exactly the 3 given as vc.
        assertEquals(3, ad.parseResponse(valid).getVirtualCurrency(), 0);
        // a verification whose TrackingEvents come before its script keeps the script
        String verified = "{\"success\":true,\"ad\":{\"verifications\":\"<AdVerifications><Verification vendor='v'>"
                + "<TrackingEvents/><JavaScriptResource apiFramework='omid'>http://v/s.js</JavaScriptResource></Verification></AdVerifications>\"}}";
        assertEquals("http://v/s.js", ad.parseResponse(verified).getVerificationResources().get(0).getResourceUrl());
        // The network was built with this same CampaignConfig, so clearing its interstitial flag
        // now makes the same valid response fail.
        info.setInterstitialFlag(0);
        assertNull(ad.parseResponse(valid));
        assertEquals("AdUnit Not Supported", ad.errorMessage);
    }

    @Test
    public void fileDownloadFailuresSetTheirCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getBaseUrl ends in /api/; removing it leaves the server root, so /fail/... answers 500
        // and /media/... serves a file from the server's data.
        String server = TestHost.server().getBaseUrl().replace("/api/", "");
        // A one-element array lets the anonymous callback store the code it gets; null means no
        // callback has run yet.
        String[] error = new String[1];
        FileDownloadTask task = new FileDownloadTask(context, server + "/fail/v.mp4", "v.mp4", "dl",
                new FileDownloadTask.DownloadCallback() {
                    public void onProgress(double progress) {
                    }

                    public void onSuccess(String path) {
                        error[0] = "none";
                    }

                    public void onFailure(String code) {
                        error[0] = code;
                    }
                });
        task.executeInParallel();
        // await pumps the main looper until a callback has run; the 500 from /fail shows up as
        // ERROR_SERVER.
        TestHost.await(() -> error[0] != null);
        assertEquals("ERROR_SERVER", error[0]);

        // downloadFile runs on the calling thread and returns its result string, so each failure
        // can be read from errorCode at once.
        String[][] cases = {{"no url", "ERROR_INVALID_URL"}, {closedUrl(), "ERROR_CONNECTION"}};
        for (String[] c : cases) {
            assertEquals("fileDownloadFailed", task.downloadFile(c[0]));
            assertEquals(c[1], task.errorCode);
        }
        File target = new File(context.getCacheDir(), "dl/v.mp4");
        // A directory now sits where v.mp4 in dl would be written, so creating the file fails; x
        // is deleted before target because a directory that is not empty cannot be deleted.
        assertTrue(new File(target, "x").mkdirs());
        assertEquals("fileDownloadFailed", task.downloadFile(server + "/media/video.mp4"));
        assertEquals("ERROR_CREATE_FILE", task.errorCode);
        assertTrue(new File(target, "x").delete() && target.delete());

        // After cancel, even a good URL fails with ERROR_DOWNLOAD_CANCELLED; onPostExecute with
        // that failure then leaves no file at target and hands the cancelled code to the callback,
        // replacing the earlier ERROR_SERVER.
        task.cancel(false);
        assertEquals("fileDownloadFailed", task.downloadFile(server + "/media/video.mp4"));
        assertEquals("ERROR_DOWNLOAD_CANCELLED", task.errorCode);
        task.onPostExecute("fileDownloadFailed");
        assertFalse(target.exists());
        assertEquals("ERROR_DOWNLOAD_CANCELLED", error[0]);
    }

    @Test
    public void failedTrackerFallsBackToFailedTrackerEndpoint() {
        // setUp configures the SDK with app id testApp, which the failed_tracker reports below
        // carry.
        Context context = TestHost.setUp();
        String server = TestHost.server().getBaseUrl().replace("/api/", "");
        // The spaces around the URL don't stop the request from reaching /track/ok, and a tracker
        // that succeeds is not reported.
        new FailedTrackerTask(context, " " + server + "/track/ok ", "c").doInBackground();
        assertEquals(1, TestHost.server().requestsContaining("GET /track/ok").size());
        assertEquals(0, TestHost.server().requestsContaining("/api/failed_tracker").size());

        // A 500 answer and a URL that cannot be requested are both reported, giving two
        // failed_tracker calls.
        new FailedTrackerTask(context, server + "/fail/t?s=[POKKT_SESSION_ID]", "c1").doInBackground();
        new FailedTrackerTask(context, "bad url", "c3").doInBackground();
        assertEquals(2, TestHost.server().requestsContaining("/api/failed_tracker?appId=testApp&deviceId=").size());
        String failed = TestHost.server().requestsContaining("clickUrl=c1").get(0);
        // The reported url is URL-encoded, and the [POKKT_SESSION_ID] placeholder is no longer in
        // it.
        assertTrue(failed, failed.contains("&url=http%3A%2F%2F127.0.0.1%3A")
                && failed.contains("%2Ffail%2Ft%3Fs%3D") && !failed.contains("POKKT_SESSION_ID"));
        // The space in "bad url" is encoded as +, form-style.
        assertTrue(TestHost.server().requestsContaining("clickUrl=c3").get(0).contains("&url=bad+url&"));
    }
}
