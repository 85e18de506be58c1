package app.config

import app.evrovia.DefaultTasks
import app.evrovia.TaskConfig
import app.evrovia.TaskSchedulerConfig

/**
 * Holds the SDK config in force; null until a config has been received or built from defaults.
 */
class ConfigRepository {
    /**
     * Set when a config is received. loadConfig then returns it instead of building the defaults.
     */
    @Volatile
    var currentConfig: SdkConfig? = null

    @Volatile
    private var defaultConfig: SdkConfig? = null

    /** The config in force; the default tasks' config while none has been received. */
    @Synchronized
    fun loadConfig(): SdkConfig = currentConfig
        ?: SdkConfig(TaskSchedulerConfig(TaskConfig(), DefaultTasks.tasks, true)).also {
            // Kept so hasReceivedConfig can tell the built defaults apart by identity.
            defaultConfig = it
            currentConfig = it
        }

    /** The config in force, as a task run reads it. */
    val s: SdkConfig get() = loadConfig()

    /** Whether the config in force was received rather than built from the defaults. */
    fun hasReceivedConfig(): Boolean = currentConfig.let { it != null && it !== defaultConfig }
}
