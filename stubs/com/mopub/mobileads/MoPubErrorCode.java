/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.mobileads;

/** Why an ad failed. */
public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL,
    NO_FILL,
    UNSPECIFIED
}
