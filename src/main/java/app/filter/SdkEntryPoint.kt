package app.filter

import android.content.Context
import app.command.InitialiseSdkCommand
import app.core.SdkServiceLocator

/**
 * The app's way into the SDK. start() hands over the application context and the API key, which
 * stays as the app gives it; the SDK is then set up on its command thread.
 */
object SdkEntryPoint {

    /** True once the SDK has been started with a key; only then is it told of consent changes. */
    @JvmStatic
    @Volatile
    var enabled: Boolean = false
        /**
         * Only start() writes it, so once true it stays true for the life of the process.
         */
        private set

    /** The SDK's service locator. */
    @JvmStatic
    val instance: SdkServiceLocator
        get() = SdkServiceLocator.instance

    /**
     * Runs InitialiseSdkCommand on the command thread; commands given later (such as consent) run
     * after it. An empty key starts nothing.
     */
    @JvmStatic
    fun start(context: Context, apiKey: String) {
        // Returns before enabled is set, so with an empty key later consent changes are not passed
        // on.
        if (apiKey.isEmpty()) return
        prepare(context)
        // Set before the command is queued, so consent given while initialisation still runs is
        // queued after it.
        enabled = true
        // The SDK hears whether the app is shown (the app starts it on the main thread).
        instance.lifecycleObserverAction(0).invoke()
        instance.commandExecutor().execute(InitialiseSdkCommand(instance, apiKey))
    }

    /** Gives the service locator the application context. */
    @JvmStatic
    fun prepare(context: Context) {
        instance.initialise(context)
    }

    /** The id of the SDK's api config, or an empty string while the SDK holds none. */
    @JvmStatic
    fun getSdkConfigId(context: Context): String {
        // Gives the locator the context first, even if start() never ran.
        prepare(context)
        return instance.reportingConfig()?.id ?: ""
    }
}
