package app.executor

import android.content.Context
import android.os.Bundle
import app.command.SetCollectionConsentCommand
import app.core.SdkServiceLocator
import service.ServiceStarter
import java.io.Serializable

/**
 * Hands the app's requests to the SDK: consent changes go to the SDK's command thread; the bundle
 * helpers fill the extras of SDK requests.
 */
object ConsentBroadcaster {

    /** Runs SetCollectionConsentCommand with the user's choice on the SDK's command thread. */
    @JvmStatic
    fun broadcastConsent(context: Context, consentGiven: Boolean) {
        val locator = SdkServiceLocator.instance
        // The locator gets the context before the command is built, because the command is handed
        // the locator.
        locator.initialise(context)
        // Queued behind earlier commands such as InitialiseSdkCommand; this call returns before
        // the command runs.
        locator.commandExecutor().execute(SetCollectionConsentCommand(locator, consentGiven))
    }

    /** Puts an enum (such as the execution type) into the extras. */
    @JvmStatic
    fun putTaskType(bundle: Bundle, key: String, value: Enum<*>) {
        // Stored as Serializable, so the reader must cast it back to the same enum type.
        bundle.putSerializable(key, value)
    }

    /** Hands the request (its "EXECUTION_TYPE" and extras) to the SDK's job service. */
    @JvmStatic
    fun dispatch(context: Context, bundle: Bundle) {
        ServiceStarter.start(context, bundle)
    }

    /**
     * A null value is stored under the key as null.
     */
    @JvmStatic
    fun putSerializable(bundle: Bundle, key: String, value: Serializable?) {
        bundle.putSerializable(key, value)
    }
}
