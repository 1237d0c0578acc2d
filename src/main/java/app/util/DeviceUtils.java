/*
 * Answers device questions from a Context: permission checks, connectivity, OS version, screen
 * class and user agent. Location work shares the static locationListener: startLocationUpdates
 * registers one listener with every enabled provider and stores it, isLocationUpdatesActive reads
 * it, and stopLocationUpdates unregisters and clears it. getLastLocation picks the newest cached
 * fix across the enabled providers.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;

import app.logging.Logger;

/**
 * Device facts: permissions, connectivity, screen class, user agent and location updates.
 */
public class DeviceUtils {

    /** The listener of the running location updates, null when none run. */
    public static LocationListener locationListener;

    /**
     * A null context counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Either fine or coarse location is enough; startLocationUpdates and getLastLocation both
     * require it.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all give false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "TABLET" when the smallest screen width is at least 600dp, else "PHONE". */
    public static String getDeviceType(Context context) {
        // Uses the smaller screen side, so rotation does not change the answer: a 411dp-wide
        // device gives PHONE and an 800dp one gives TABLET.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "TABLET" : "PHONE";
    }

    public static String getUserAgent(Context context) {
        try {
            // If the WebView call throws, the JVM http.agent property is used instead, or "" when
            // it is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return System.getProperty("http.agent", "");
        }
    }

    public static boolean isLocationUpdatesActive() {
        // Reflects only what this class recorded: true after a start that reached the end of its
        // loop, false after stop.
        return locationListener != null;
    }

    /** Starts updates from every enabled provider; needs a location permission. */
    public static void startLocationUpdates(Context context, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasLocationPermission(context)) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                // Asks each provider for at most one update per 60000 ms and only after 10 m of
                // movement; updates arrive on the main looper, so the listener runs on the UI
                // thread.
                manager.requestLocationUpdates(provider, 60000L, 10f, listener, Looper.getMainLooper());
            }
            // Stored only after every enabled provider was registered without a SecurityException.
            locationListener = listener;
        } catch (SecurityException e) {
            Logger.errorWithException("location updates refused", e);
        }
    }

    public static void stopLocationUpdates(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // removeUpdates unregisters the listener from all providers at once.
        if (manager != null && locationListener != null) {
            manager.removeUpdates(locationListener);
        }
        // Cleared even when no manager was found, so isLocationUpdatesActive turns false.
        locationListener = null;
    }

    /** The newest last-known location of the enabled providers, or null. */
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasLocationPermission(context)) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Compares fix times in epoch milliseconds: a fix at time 1000 loses to one at
                // 2000; on a tie the earlier provider's fix is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.errorWithException("last location refused", e);
        }
        return best;
    }
}
