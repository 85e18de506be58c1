package app.evrovia

import app.config.DataUsageLimits
import app.config.SdkConfig
import app.filter.ScopeDefaults
import sdkconfig.ScheduleConfig

/**
 * A null wifiSsidRegex and zero priority are the defaults.
 */
data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleConfig,
    val jobs: List<String>,
    val executionTriggers: List<Any>, //conditions on which this task is allowed to run
    val interruptionTriggers: List<Any>, //conditionss on which this task is NOT allowed to run
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val measurementConfig: SdkConfig? = null,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(kilobytes = 0L, days = 0L, appStatusMode = ScopeDefaults.defaultScope),
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val crossTaskDelayGroups: List<Any> = emptyList(),
    val priority: Int = 0,
    val wifiSsidRegex: String? = null

)
