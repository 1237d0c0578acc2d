package app.sdk.tracker;

import java.io.Serializable;

/**
 * One tracker url of an ad. The offset (ms) is only set for progress trackers; -1000.0 means none.
 * A fired tracker is not sent again.
 */
public class CpiFilter implements Serializable {
    public static final double NO_OFFSET = -1000.0;

    public String url;
    public Double offset = NO_OFFSET;
    public boolean fired;

    public CpiFilter(String url, Double offset) {
        this.url = url;
        this.offset = offset;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Double getOffset() {
        return offset;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
