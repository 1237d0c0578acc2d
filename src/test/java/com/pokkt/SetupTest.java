package com.pokkt;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void setupFetchesNetworks() {
        TestHost.setUp();
        assertFalse(AdSdk.getInstance().getAdNetworks().isEmpty());
        TestHost.await(() -> !TestHost.server().requestsContaining("/api/get_categories").isEmpty());
    }
}
