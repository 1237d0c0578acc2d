package com.pokkt.sdk;

import com.pokkt.sdk.adnetworks.AdFormat;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes one ad request: the screen, the format and how the ad is shown. Two configs with the
 * same values are equal, so a config is a key for the ad cached for it.
 */
public class AdConfig implements Serializable, Cloneable {

    public static final long serialVersionUID = 1L;

    public String screenId = "";
    public AdFormat adFormat = AdFormat.VIDEO;
    public boolean isRewarded;
    /**
     * False for a native ad, which plays inline in the host's view.
     */
    public boolean isFullScreen = true;
    public int sWidth;
    public int sHeight;
    public int igaType;

    public AdConfig() {
    }

    public AdConfig(String screenId) {
        this.screenId = screenId;
    }

    @Override
    public AdConfig clone() {
        try {
            return (AdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdConfig other = (AdConfig) o;
        return isRewarded == other.isRewarded && isFullScreen == other.isFullScreen
                && sWidth == other.sWidth && sHeight == other.sHeight && igaType == other.igaType
                && Objects.equals(screenId, other.screenId) && adFormat == other.adFormat;
    }

    @Override
    public int hashCode() {
        return Objects.hash(screenId, adFormat, isRewarded, isFullScreen, sWidth, sHeight, igaType);
    }

    public String toStringForLog() {
        return "[screen: " + screenId + ", format: " + adFormat + ", rewarded: " + isRewarded
                + ", fullScreen: " + isFullScreen + "]";
    }
}
