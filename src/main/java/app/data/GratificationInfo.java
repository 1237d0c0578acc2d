package app.data;

/**
 * A reward granted through a mediated network (SendGratificationTask).
 */
public class GratificationInfo {
    public final String screenId;
    public final String networkLabel;
    public final double amount;

    public GratificationInfo(String screenId, String networkLabel, double amount) {
        this.screenId = screenId;
        this.networkLabel = networkLabel;
        this.amount = amount;
    }
}
