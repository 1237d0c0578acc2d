/*
 * Stand-in for the outside Google Mobile Ads SDK, written for this project. Only the members the
 * project calls (the class literal, as the key of a network extras bundle).
 */
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/** The key that extras for Google's own network (such as "npa") are added under. */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
