/*
 * Checks what the SDK reports to the test server and how it keeps and hands out its log files.
 * sent waits for one URL-decoded request line. decoded copies the server's request list while
 * holding that list's lock, so the list cannot change mid-copy. The tests cover category counts
 * built from installed packages, the exact request each reporting task sends, and exporting and
 * sharing the log.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.os.strictmode.Violation;

import com.pokkt.PokktAds;
import com.pokkt.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import app.category.AppFilter;
import app.data.AdFeedback;
import app.data.GratificationInfo;
import app.data.SdkSettings;
import app.event.NetworkEvent;
import app.logging.LogFileProvider;
import app.logging.Logger;
import app.net.task.FailedTrackerTask;
import app.net.task.SendGratificationTask;
import app.net.task.SendIgaAnalyticsTask;
import app.net.task.SendNetworkTrackerTask;
import app.net.task.SessionTrackerTask;
import app.net.task.SubmitFeedbackTask;
import app.util.CategoryStore;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    /** Waits for the request with this line (decoded), failing with the lines the server got. */
    static void sent(String line) {
        // The deadline ends the wait even if the line never comes. The assertion below can then
        // fail and print every decoded line instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        TestHost.await(() -> decoded().contains(line) || System.currentTimeMillis() > end);
        assertTrue(decoded().toString(), decoded().contains(line));
    }

    static List<String> decoded() {
        List<String> lines = new ArrayList<>();
        synchronized (TestHost.server().requests) {
            for (String line : TestHost.server().requests) {
                // Decoding lets expected lines be written with plain spaces, braces and quotes.
                lines.add(URLDecoder.decode(line, StandardCharsets.UTF_8));
            }
        }
        return lines;
    }

    @Test
    public void categoriesAreStoredAndCounted() {
        // Packages are installed before TestHost.setUp, so the SDK sees all three at start-up. The
        // posted counts expect two under Games and one under News.
        for (String bundle : new String[] {"com.sample.game", "com.sample.puzzle", "com.sample.news"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = bundle;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Context context = TestHost.setUp();
        sent("POST /api/post_categories_count appId=testApp&deviceId=" + SdkSettings.getInstance(context).getDeviceId()
                + "&categories={\"Games\":2,\"News\":1}");
        TestHost.await(() -> SdkSettings.getInstance(context).getPackageCount() == 2);
        assertEquals("Games", CategoryStore.load(context).get("com.sample.game"));
        // AppFilter's fields are static, so they are emptied before being reloaded by hand.
        clearFilter();
        AppFilter.loadInstalledPackages(context);
        AppFilter.loadCategories(context);
        AppFilter.countCategories();
        // Copying into a TreeMap sorts the keys, so the string comparison does not depend on hash
        // order.
        assertEquals("{Games=1, News=1}", new TreeMap<>(AppFilter.categoryCounts).toString());
        clearFilter();
    }

    /** AppFilter's state is static: leave it empty for the other tests. */
    static void clearFilter() {
        AppFilter.packageCategories.clear();
        AppFilter.categoryCounts.clear();
        AppFilter.installedPackages.clear();
    }

    @Test
    public void reportingTasksFillTheEndpointTemplates() throws Exception {
        Context context = TestHost.setUp();
        // The user id contains a space. It travels encoded and matches here as "user 1" only after
        // decoding.
        PokktAds.setThirdPartyUserId("user 1");
        String ids = "appId=testApp&deviceId=" + SdkSettings.getInstance(context).getDeviceId();
        // The install tracker is sent during setup; the test then waits for the stored notified
        // flag.
        sent("GET /api/app_install_tracker?" + ids + "&sdkVersion=8.0.0");
        TestHost.await(() -> SdkSettings.getInstance(context).isAppInstallNotified());
        String user = ids + "&userId=user 1";
        // Each task runs on its own and its request is checked before the next starts. This pins
        // the endpoint, HTTP method and parameter order of every task.
        new SendGratificationTask(context, new GratificationInfo("VideoScreen", "admob", 5)).executeInParallel();
        sent("GET /api/gratification_tracker?" + user + "&screenId=VideoScreen&network=admob&vc=5.0");
        new SubmitFeedbackTask(context, new AdFeedback("o1", "a@b.c", "Spam", "bad ad", "3")).executeInParallel();
        sent("POST /api/submit_feedback " + user + "&offerId=o1&email=a@b.c&category=Spam&review=bad ad&position=3");
        new SendNetworkTrackerTask(context, Collections.singletonList(new NetworkEvent("n1", "click", 2)), null).executeInParallel();
        sent("POST /api/network_event_tracker " + ids + "&sdkVersion=8.0.0&events=[{\"network_id\":\"n1\",\"event\":\"click\",\"count\":2}]");
        // A session of 90000 ms becomes duration=1.5, which is 90 s expressed in minutes.
        new SendIgaAnalyticsTask(context, "s1", 90000, null).executeInParallel();
        sent("GET /api/iga_tracker?" + user + "&sessionId=s1&duration=1.5");
        new SessionTrackerTask(context, new JSONObject().put("a", 1), null).executeInParallel();
        sent("POST /api/session_tracker " + user + "&sdkVersion=8.0.0&session={\"a\":1}");
        // The tracker url points at the server's /fail/ path and must appear unchanged, once
        // decoded, as the url parameter.
        String url = TestHost.server().getBaseUrl().replace("/api/", "/fail/t1");
        new FailedTrackerTask(context, url, "c1").executeInParallel();
        sent("GET /api/failed_tracker?" + ids + "&url=" + url + "&clickUrl=c1");
    }

    @Test
    public void exportCopiesTheLog() throws Exception {
        Activity activity = TestHost.setUp();
        // Logger keeps these files in static fields; clearing them keeps files from earlier tests
        // out of this one.
        Logger.logFile = null;
        Logger.trackerLogFile = null;
        PokktAds.Debugging.shouldDebug(activity, true);
        try {
            Logger.debug("export me");
            Logger.trackerLog("tracked");
            Logger.exportLogFile(activity);
            // Without the storage write permission, export only shows a "Log File Not Present"
            // toast and creates no copy.
            TestHost.await(() -> "Log File Not Present".equals(ShadowToast.getTextOfLatestToast()));
            // The exported copy is adkitlogs.txt in the app's Downloads folder, while the live log
            // is named after the app id.
            File copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "adkitlogs.txt");
            assertFalse(copy.exists());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Logger.exportLogFile(activity);
            assertEquals("adkitlogs_testApp.txt", Logger.getLogFile().getName());
            // Debug lines end in the message and a newline after a prefix, whereas tracker lines
            // are written bare from the start of the file.
            assertTrue(new String(Files.readAllBytes(copy.toPath())).contains(" export me\n"));
            assertTrue(new String(Files.readAllBytes(Logger.trackerLogFile.toPath())).startsWith("tracked\n"));

            // sharing hands the log over as a content URI that the picked app may read
            List<Violation> exposed = new ArrayList<>();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyListener(Runnable::run, exposed::add).build());
            Logger.shareLogFile(activity);
            assertEquals(new ArrayList<>(), exposed);
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
            // Registers the log provider under the shared URI's authority so the content resolver
            // can open it as the picked app would.
            Robolectric.setupContentProvider(LogFileProvider.class, log.getAuthority());
            assertTrue(new String(activity.getContentResolver().openInputStream(log).readAllBytes()).contains(" export me\n"));
        } finally {
            // The VM policy and the logger are global, so both are restored even when an assertion
            // fails.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            Logger.setup(activity, false);
        }
    }
}
