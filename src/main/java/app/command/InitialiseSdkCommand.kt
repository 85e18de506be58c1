/*
 * Prepares the SDK entry point and then initialises the SDK with the locator's context and the
 * given API key. Equality and hashing cover both the locator and the key.
 */
package app.command

import app.core.SdkServiceLocator
import app.filter.SdkEntryPoint
import app.filter.SdkInitialiser
import app.jobs.scheduling.Command

public class InitialiseSdkCommand(
    public val serviceLocator: SdkServiceLocator,
    public val apiKey: String,
) : Command {
    override fun run() {
        // An empty key skips both calls, so the command then does nothing.
        if (apiKey.length > 0) {
            val context = serviceLocator.context()
            SdkEntryPoint.prepare(context)
            SdkInitialiser.initialise(context, apiKey)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitialiseSdkCommand) return false
        if (serviceLocator != other.serviceLocator) return false
        if (apiKey != other.apiKey) return false

        return true
    }

    override fun hashCode(): Int {
        val result = serviceLocator.hashCode()
        return 31 * result + apiKey.hashCode()
    }

    override fun toString(): String = "InitialiseSdkCommand(serviceLocator=$serviceLocator, apiKey=$apiKey)"
}
