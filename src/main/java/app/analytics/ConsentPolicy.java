/*
 * Groups consent types into named policies: STORAGE holds the ad and analytics storage types, and
 * DMA holds ad user data.
 */
package app.analytics;

public enum ConsentPolicy {
    STORAGE(ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE),
    DMA(ConsentType.AD_USER_DATA);

    private final ConsentType[] consentTypes;

     ConsentPolicy(ConsentType... consentTypes) {
         this.consentTypes = consentTypes;
     }

    /**
     * Returns the enum's own array rather than a copy.
     */
    public static ConsentType[] getConsentTypes(ConsentPolicy policy) {
        return policy.consentTypes;
    }

    public final ConsentType[] getConsentTypes() {
        return consentTypes;
    }
}
