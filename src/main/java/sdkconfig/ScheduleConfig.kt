package sdkconfig

/**
 * The schedule of a configured task as the config's "schedule" object gives it: delays and period
 * in milliseconds, a repeat count (-1 repeats without end) and the schedule type by name.
 */
data class ScheduleConfig(
    val initialDelayInMs: Long,
    val repeatPeriodInMs: Long,
    val repeatCount: Int,
    val manualExecution: Boolean,
    val consentRequired: Boolean,
    val scheduleType: String,
    val spacingDelayInMs: Long
)
