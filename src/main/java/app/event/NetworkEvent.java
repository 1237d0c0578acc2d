package app.event;

/**
 * Count of one event (click, download, install) for a network (SendNetworkTrackerTask).
 */
public class NetworkEvent {
    private final String networkId;
    private final String event;
    private final int count;

    public NetworkEvent(String networkId, String event, int count) {
        this.networkId = networkId;
        this.event = event;
        this.count = count;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getEvent() {
        return event;
    }

    public int getCount() {
        return count;
    }
}
