package app;

/**
 * The user's data-access consent as the host app reports it.
 */
public class ConsentInfo {

    public boolean gdprApplicable;
    public boolean gdprConsentAvailable;

    public boolean isGDPRApplicable() {
        return gdprApplicable;
    }

    public void setGDPRApplicable(boolean applicable) {
        this.gdprApplicable = applicable;
    }

    public boolean isGDPRConsentAvailable() {
        return gdprConsentAvailable;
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
