/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.nativeads;

/** Why a native ad failed. */
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_STATE
}
