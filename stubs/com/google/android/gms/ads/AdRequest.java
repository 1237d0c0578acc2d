/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls, plus getters that tests read.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An ad request: the test devices and the network extras bundles it was built with. */
public final class AdRequest {
    /** Error code a load with an ad unit id that is not a ca-app-pub-…/… id fails with. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private static AdRequest lastRequest;
    private final List<String> testDevices;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<>(builder.testDevices);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    /** The most recently built request (for tests). */
    public static AdRequest getLastRequest() {
        return lastRequest;
    }

    public List<String> getTestDevices() {
        return testDevices;
    }

    /** The extras bundle added for the given adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            lastRequest = new AdRequest(this);
            return lastRequest;
        }
    }
}
