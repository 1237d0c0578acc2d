package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.logging.Logger;
import app.model.ad.Ad;

/**
 * Keeps the bundle -> category list and the bundles of played campaigns in SharedPreferences, so
 * they survive restarts.
 */
public class CategoryStore {

    public static final String PREFS = "pokkt_categories";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved bundle -> category map; empty when nothing was saved. */
    public static ConcurrentHashMap<String, String> load(Context context) {
        ConcurrentHashMap<String, String> categories = new ConcurrentHashMap<>();
        try {
            JSONObject json = new JSONObject(prefs(context).getString("categories", "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String bundle = keys.next();
                categories.put(bundle, json.getString(bundle));
            }
        } catch (Exception e) {
            Logger.errorWithException("failed to load categories", e);
        }
        return categories;
    }

    /** Replaces the saved map; true when written. */
    public static boolean save(Context context, HashMap<String, String> categories) {
        return prefs(context).edit().putString("categories", new JSONObject(categories).toString()).commit();
    }

    /** Remembers the bundle of a played campaign. */
    public static void saveCampaign(Context context, Ad ad) {
        if (ad == null || !StringUtils.isNotEmpty(ad.getBundle())) {
            return;
        }
        Set<String> bundles = new HashSet<>(prefs(context).getStringSet("campaigns", new HashSet<String>()));
        bundles.add(ad.getBundle().trim());
        prefs(context).edit().putStringSet("campaigns", bundles).apply();
    }
}
