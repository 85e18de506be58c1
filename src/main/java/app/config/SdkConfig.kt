package app.config

import app.evrovia.TaskSchedulerConfig

/**
 * The SDK's configuration as received or built from defaults; a task item may carry its own copy
 * as the measurement config its jobs run with.
 */
data class SdkConfig(
    val taskSchedulerConfig: TaskSchedulerConfig,
    val exceptionSettings: ExceptionSettings = ExceptionSettings()
)
