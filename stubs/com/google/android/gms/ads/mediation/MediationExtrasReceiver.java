/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls.
 */
package com.google.android.gms.ads.mediation;

/** Marks an adapter class that network extras bundles can be added for. */
public interface MediationExtrasReceiver {
}
