package app.command

import app.core.SdkServiceLocator
import app.jobs.scheduling.Command

/**
 * Stores the consent choice and starts or stops collection to match it.
 */
public class SetCollectionConsentCommand(
    public val serviceLocator: SdkServiceLocator,
    public val consentGiven: Boolean,
) : Command {

    override fun run() {
        val consent = consentGiven
        val s0 = serviceLocator

        val privacyRepository = s0.privacyRepository()

        // only reset SDK state if new state of GDPR is different than the previous one
        if (privacyRepository.isConsentGiven() != consent) {
            // set new state of GDPR
            val store = privacyRepository.store
            // The flag is stored as the text "true" or "false", written under store.r.
            synchronized(store.dataSource) {
                store.putString("gdpr_consent_given", consent.toString())
            }

            // The maintenance command runs at once on this thread, after the new consent value has
            // been stored.
            if (consent) {
                // reset SDK state with new state of GDPR
                MaintenanceCommand(
                    s0,
                    MaintenanceCommand.RESET_SDK_STATE_COMMAND_MODE,
                ).run()
            } else {
                // stop the SDK and clear the collected user data
                MaintenanceCommand(
                    s0,
                    MaintenanceCommand.CLEAR_USER_DATA_COMMAND_MODE,
                ).run()
            }
        }
    }

    override fun toString(): String = "SetCollectionConsentCommand(serviceLocator=$serviceLocator, consentGiven=$consentGiven)"

    override fun hashCode(): Int {
        var result = serviceLocator.hashCode()
        result = 31 * result + consentGiven.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetCollectionConsentCommand) return false
        if (serviceLocator != other.serviceLocator) return false
        if (consentGiven != other.consentGiven) return false

        return true
    }
}
