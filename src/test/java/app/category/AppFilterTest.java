/*
 * Checks AppFilter.shouldFilter against a fixed device. The @Before method seeds AppFilter's
 * static package and category state, saves a package-to-category map through CategoryStore and
 * sets the stored package count. Each test then builds rule JSON with cat, rule and bundle, and
 * asks filter whether an ad with that bundle and rule is filtered. The AppFilter collections are
 * static, so they must be cleared and refilled before each test, or one test's state would carry
 * into the next.
 */
package app.category;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import app.data.SdkSettings;
import app.model.ad.Ad;
import app.util.CategoryStore;

@RunWith(RobolectricTestRunner.class)
public class AppFilterTest {

    final Context context = RuntimeEnvironment.getApplication();

    /** Installed: two games, one news app and com.other.lite; Social is known but not installed. */
    @Before
    public void installApps() {
        AppFilter.installedPackages.clear();
        AppFilter.installedPackages.addAll(Arrays.asList("com.g1", "com.g2", "com.n1", "com.other.lite"));
        AppFilter.packageCategories.clear();
        AppFilter.categoryCounts.clear();
        HashMap<String, String> categories = new HashMap<>();
        categories.put("com.g1", "Games");
        categories.put("com.g2", "Games");
        categories.put("com.n1", "News");
        categories.put("com.s1", "Social");
        CategoryStore.save(context, categories);
        // The count of 4 matches the four installed packages; bundleAndInvalidRules shows that a
        // count of 0 changes the outcome.
        SdkSettings.getInstance(context).setPackageCount(4);
    }

    /**
     * Only bundle and rule are set on the Ad, so these two fields alone decide each result.
     */
    boolean filter(String bundle, String rule) {
        Ad ad = new Ad();
        ad.bundle = bundle;
        ad.rule = rule;
        return AppFilter.shouldFilter(ad, context);
    }

    /**
     * Builds one category object and writes a limit of -1 as given, e.g. cat("Games", "1", 2, -1)
     * gives {"name":"Games","filter":"1","lowerLimit":2,"upperLimit":-1}.
     */
    static String cat(String name, String filter, int lower, int upper) {
        return "{\"name\":\"" + name + "\",\"filter\":\"" + filter + "\",\"lowerLimit\":" + lower + ",\"upperLimit\":" + upper + "}";
    }

    /**
     * Categories and bundles are pasted inside the brackets as they are, so pass "" for an empty
     * array or comma-joined objects for several.
     */
    static String rule(String condition, String categories, String bundles) {
        return "{\"condition\":\"" + condition + "\",\"category\":[" + categories + "],\"bundle_name\":[" + bundles + "]}";
    }

    static String bundle(String name, String filter) {
        return "{\"name\":\"" + name + "\",\"filter\":\"" + filter + "\"}";
    }

    @Test
    public void bundleAndInvalidRules() {
        assertEquals(false, filter("", ""));
        // A rule that is not JSON filters only on the ad's own bundle: com.n1 is installed and
        // filtered, com.absent is not.
        assertEquals(true, filter("com.n1", "not json"));
        assertEquals(false, filter("com.absent", "not json"));
        // Filter "1" asks for an installed bundle and "0" for a missing one; com.other itself is
        // not installed, yet it counts as present because com.other.lite is, as the "0" case on
        // the next line confirms.
        assertEquals(true, filter("", rule("or", "", bundle("com.other", "1"))));
        assertEquals(false, filter("", rule("or", "", bundle("com.absent", "1") + "," + bundle("com.other", "0"))));
        assertEquals(true, filter("", rule("or", "", bundle("com.absent", "0"))));
        // With and, both bundle entries must hold: com.absent is missing, so "0" holds, and com.g
        // counts as installed through com.g1 and com.g2.
        assertEquals(true, filter("", rule("and", "", bundle("com.absent", "0") + "," + bundle("com.g", "1"))));
        assertEquals(false, filter("", rule("and", "", bundle("com.absent", "0") + "," + bundle("com.other", "0"))));
        // With a stored package count of 0, the same com.other rule that filtered above no longer
        // does, even for an installed bundle.
        SdkSettings.getInstance(context).setPackageCount(0);
        assertEquals(false, filter("com.n1", rule("or", "", bundle("com.other", "1"))));
    }

    @Test
    public void categoryLimits() {
        // Games has 2 installed apps, News 1, Social 0; -1 leaves a limit out
        String[][] matching = {
                {"Games", "1", "2", "5"}, {"Games", "1", "2", "-1"}, {"Games", "1", "-1", "2"},
                {"Social", "1", "0", "0"}, {"Games", "0", "3", "-1"}, {"Games", "0", "-1", "1"},
                {"News", "0", "0", "0"}};
        // Each of these misses: Games' 2 is outside 3..5 for filter 1, or inside 1..2 for filter
        // 0; with both limits -1 neither filter value matches; filter "2" matches nothing, even 2
        // within 0..9.
        String[][] other = {
                {"Games", "1", "3", "5"}, {"Games", "1", "0", "1"}, {"Games", "1", "-1", "-1"},
                {"Games", "0", "1", "2"}, {"Games", "0", "2", "-1"}, {"Games", "0", "-1", "-1"},
                {"Games", "2", "0", "9"}};
        // Filter "1" matches when the category's installed count lies within the limits and "0"
        // when it lies outside them: Games has 2, so 1 with 2..5 and 0 with at least 3 both match,
        // and Social's 0 fits 0..0.
        for (String[] c : matching) {
            String rule = rule("or", cat(c[0], c[1], Integer.parseInt(c[2]), Integer.parseInt(c[3])), "");
            // The rule JSON is the assertion message, so a failure names its case.
            assertEquals(rule, true, filter("", rule));
        }
        for (String[] c : other) {
            String rule = rule("or", cat(c[0], c[1], Integer.parseInt(c[2]), Integer.parseInt(c[3])), "");
            assertEquals(rule, false, filter("", rule));
        }
    }

    @Test
    public void orAndCombination() {
        String games = cat("Games", "1", 2, 2);
        String noNews = cat("News", "1", 5, -1);
        // games holds, since Games has exactly 2, and noNews fails, since News has 1, below 5; so
        // or filters and and does not.
        assertEquals(true, filter("", rule("or", noNews + "," + games, "")));
        assertEquals(false, filter("", rule("and", games + "," + noNews, "")));
        // The condition is matched regardless of case, and bundle entries join the and: News with
        // filter 0 and at least 2 holds because News has 1, and com.g1 is installed.
        assertEquals(true, filter("", rule("AND", games + "," + cat("News", "0", 2, -1), bundle("com.g1", "1"))));
        // One failing bundle entry is enough to stop an and.
        assertEquals(false, filter("", rule("and", games, bundle("com.absent", "1"))));
        // A filter value other than "0" or "1" makes the category fail.
        assertEquals(false, filter("", rule("and", cat("Games", "x", 0, 9), "")));
    }
}
