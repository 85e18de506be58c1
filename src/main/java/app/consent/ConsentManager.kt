package app.consent

import android.app.Application
import app.core.SdkServiceLocator
import app.executor.ConsentBroadcaster
import app.filter.SdkEntryPoint
import permissions.PermissionChecker
import prefs.PreferencesManager
import app.sdk.RaltaTiaSdk

/**
 * Stores the user's data collection consent and passes it on to the SDK.
 */
class ConsentManager(
    private val context: Application,
    private val preferencesManager: PreferencesManager,
    val raltaTiaSdk: RaltaTiaSdk,
    permissionChecker: PermissionChecker,
) {

    /**
     * Records consent before anything else so the stored preference holds even when the SDK is not
     * enabled and nothing is broadcast.
     */
    fun optIn() {
        PreferencesManager.preferences()
            .edit()
            .putBoolean("pref_has_user_agreed_to_collect_data", true)
            .apply()
        val sdkContext = raltaTiaSdk.context
        // The SDK is only told about the consent once it has been set up
        if (SdkEntryPoint.enabled) {
            // Initialises the service locator with the application context before broadcasting, so
            // the broadcast finds it set up.
            SdkServiceLocator.instance.initialise(sdkContext.applicationContext)
            ConsentBroadcaster.broadcastConsent(sdkContext, true)
        }
    }

    fun optOut() {
        PreferencesManager.preferences()
            .edit()
            .putBoolean("pref_has_user_agreed_to_collect_data", false)
            .apply()
        val sdkContext = raltaTiaSdk.context
        // Same order as optIn: preference first, then initialise, then broadcast false.
        if (SdkEntryPoint.enabled) {
            SdkServiceLocator.instance.initialise(sdkContext.applicationContext)
            ConsentBroadcaster.broadcastConsent(sdkContext, false)
        }
    }
}
