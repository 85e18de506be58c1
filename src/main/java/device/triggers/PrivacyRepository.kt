package device.triggers

import repository.KeyValueRepository

/**
 * Whether the user has agreed to data collection, kept as "gdpr_consent_given" in the SDK's
 * key-value store.
 */
class PrivacyRepository(val store: KeyValueRepository) {

    /**
     * The flag is read on every call, so a stored change applies from the next check.
     */
    fun isConsentGiven(): Boolean = store.getBoolean("gdpr_consent_given")
}
