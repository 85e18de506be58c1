package app.filter

import android.content.Context
import app.core.SdkServiceLocator
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sets the SDK up with the API key the app started it with.
 */
object SdkInitialiser {

    /** Set once initialise() has run. */
    @JvmStatic
    val initialised = AtomicBoolean(false)

    /**
     * Keeps the key, as given, in the SDK's key-value store, where a later start finds it. The
     * api config stays unset until one is decoded from the key, so the SDK runs without it.
     * Then the tasks of the config in force (the default tasks while none has been received) are
     * stored and their triggers followed.
     */
    @JvmStatic
    fun initialise(context: Context, apiKey: String) {
        val locator = SdkServiceLocator.instance
        locator.initialise(context)
        val store = locator.keyValueRepository()
        // Written only when it differs, so a repeated start with the same key leaves the store
        // untouched.
        if (store.getString("api_key", null) != apiKey) {
            store.putString("api_key", apiKey)
        }
        // loadConfig gives the default tasks while no config has been received, so the tasks
        // always come from here.
        val config = locator.configRepository().loadConfig()
        locator.taskScheduler().scheduleTasks(config.taskSchedulerConfig.taskItemConfigs)
        // Set last, so it turns true only after the tasks were scheduled; an exception earlier
        // leaves it false.
        initialised.set(true)
    }
}
