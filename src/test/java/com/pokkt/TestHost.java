package com.pokkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import app.AdSdk;
import app.net.task.GetAdNetworksTask;
import app.util.AppConfig;

/**
 * Plays the host app in tests: one ad-server stand-in for the run, a fresh SDK set up against it,
 * and a wait that lets the main looper and the background tasks run.
 */
public final class TestHost {

    public static AdServer server;

    public static synchronized AdServer server() {
        if (server == null) {
            try {
                server = AdServer.start(0, "stubs/adserver/data");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppConfig.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** A new activity and a new SDK, set up and with the ad-network list fetched. */
    public static Activity setUp() {
        server().requests.clear();
        AdSdk.instance = null;
        // a fetch a finished test left in flight is dropped with that test
        GetAdNetworksTask.instance = null;
        GetAdNetworksTask.listeners.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PokktAds.setPokktConfig("testApp", "testKey", activity);
        await(() -> !AdSdk.getInstance().getAdNetworks().isEmpty());
        return activity;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
