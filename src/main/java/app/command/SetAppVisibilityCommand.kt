/*
 * Records in the visibility repository whether the app is visible, and notifies every registered
 * listener. A visible update sets hasBeenVisible and a hidden one sets hasBeenHidden; neither flag
 * is cleared here, so once both transitions have happened both flags stay true.
 */
package app.command

import app.core.SdkServiceLocator
import app.jobs.scheduling.Command

public class SetAppVisibilityCommand(
    public val serviceLocator: SdkServiceLocator,
    public val appVisible: Boolean,
) : Command {

    override fun run() {

        val appVisibilityManager = serviceLocator.appVisibilityRepository()

        appVisibilityManager.isAppVisible = appVisible
        // Listeners run while the listener collection's lock is held, so other code that locks the
        // collection waits until every callback returns; both branches notify the same listeners.
        if (appVisible) {
            appVisibilityManager.hasBeenVisible = true
            synchronized(appVisibilityManager.listeners) {
                for (listener in appVisibilityManager.listeners) {
                    listener.onAppVisibilityChanged()
                }
            }
        } else {
            appVisibilityManager.hasBeenHidden = true
            synchronized(appVisibilityManager.listeners) {
                for (listener in appVisibilityManager.listeners) {
                    listener.onAppVisibilityChanged()
                }
            }
        }
    }

    override fun toString(): String = "SetAppVisibilityCommand(serviceLocator=$serviceLocator, appVisible=$appVisible)"

    override fun hashCode(): Int {
        var result = serviceLocator.hashCode()
        result = 31 * result + appVisible.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetAppVisibilityCommand) return false
        if (serviceLocator != other.serviceLocator) return false
        if (appVisible != other.appVisible) return false

        return true
    }
}
