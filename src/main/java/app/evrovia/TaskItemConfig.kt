package app.evrovia

import app.config.AppStatusMode
import app.config.DataUsageLimits

/**
 * A null wifiSsidRegex and zero priority are the defaults.
 */
data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: Job,
    val jobs: List<JobConfig>,
    val executionTriggers: List<Any>, //conditions on which this task is allowed to run
    val interruptionTriggers: List<Any>, //conditionss on which this task is NOT allowed to run
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val measurementConfig: JobConfig? = null,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(defaultDailyBackgroundLimit = 0L, defaultDailyForegroundLimit = 0L, defaultAppStatusMode = AppStatusMode.DEFAULT),
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val crossTaskDelayGroups: List<Any> = emptyList(),
    val priority: Int = 0,
    val wifiSsidRegex: String? = null

)
