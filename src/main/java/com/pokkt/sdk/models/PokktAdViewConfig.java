/*
 * Holds the host app's settings for the ad player as public fields that start with defaults, read
 * through getters. Only audio, skip, skip time and skip confirm have setters. It implements
 * Serializable with an explicit serialVersionUID.
 */
package com.pokkt.sdk.models;

import java.io.Serializable;

/**
 * How the host app wants the ad player to behave. An empty text means the SDK's own text.
 */
public class PokktAdViewConfig implements Serializable {

    /**
     * Set explicitly so deserializing does not rely on a UID computed from the class shape. A
     * stream written with a different UID fails with InvalidClassException.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Every switch starts enabled: mute allowed, audio on, skip allowed and skip needing
     * confirmation.
     */
    public boolean shouldAllowMute = true;
    public boolean audioEnabled = true;
    public boolean shouldAllowSkip = true;
    /**
     * Skip time in seconds for ads that name none.
     */
    public int defaultSkipTime = 10;
    public boolean shouldSkipConfirm = true;
    /**
     * These five texts have getters but no setters, so the host app sets them through the public
     * fields. Left empty, the SDK's own wording is used.
     */
    public String skipTimerMessage = "";
    public String incentiveMessage = "";
    public String skipConfirmMessage = "";
    public String skipConfirmYesLabel = "";
    public String skipConfirmNoLabel = "";

    public boolean getShouldAllowMute() {
        return shouldAllowMute;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean getShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    /**
     * No range check is made, so zero or a negative value is stored as given.
     */
    public void setDefaultSkipTime(int seconds) {
        this.defaultSkipTime = seconds;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public void setShouldSkipConfirm(boolean shouldSkipConfirm) {
        this.shouldSkipConfirm = shouldSkipConfirm;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }
}
