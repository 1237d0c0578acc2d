package app;

/**
 * The user's data-access consent as the host app reports it.
 */
public class ConsentInfo {

    public boolean gdprApplicable;
    public boolean gdprConsentAvailable;

    public void setGDPRApplicable(boolean applicable) {
        this.gdprApplicable = applicable;
    }

    public void setGDPRConsentAvailable(boolean available) {
        this.gdprConsentAvailable = available;
    }

    /**
     * True when GDPR applies and the user has not given consent.
     */
    public boolean isGDPRRestricted() {
        return gdprApplicable && !gdprConsentAvailable;
    }
}
