package app.config

import app.evrovia.ServerResponseTestConfig
import app.evrovia.TaskSchedulerConfig
import app.evrovia.TracerouteConfig

/**
 * The SDK's configuration as received or built from defaults; a task item may carry its own copy
 * as the measurement config its jobs run with.
 */
data class SdkConfig(
    val taskSchedulerConfig: TaskSchedulerConfig,
    val exceptionSettings: ExceptionSettings = ExceptionSettings(),
    val serverResponseTestConfig: ServerResponseTestConfig? = null,
    /** The measurement config a task's jobs run with: its item's own, else this default. */
    val defaultJobConfig: SdkConfig? = null,
    val videoConfig: VideoConfig? = null,
    val tracerouteConfig: TracerouteConfig? = null,
    /** The received config's hash; empty for the defaults. */
    val configHash: String = ""
)
