package schedule

/**
 * When a task runs: its schedule type, the configured delays and period, and the times and count
 * of its runs so far.
 */
data class Schedule(
    val scheduleType: ScheduleType,
    val startTimeMs: Long,
    val initialDelayMillis: Long,
    val repeatPeriodMillis: Long,
    val repeatCount: Int,
    val scheduleTimeMillis: Long,
    val lastRunTimeMs: Long,
    val nextRunTimeMs: Long,
    val spacingDelayMs: Long,
    val executionCount: Int,
    val isTriggeredByEvent: Boolean,
    val isManualExecution: Boolean,
    val requiresConsent: Boolean
)
