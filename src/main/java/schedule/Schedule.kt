package schedule

/**
 * When a task runs: its schedule type, the configured delays and period, and the times and count
 * of its runs so far.
 */
data class Schedule(
    val type: ScheduleType,
    val startTimeMs: Long,
    val initialDelayMs: Long,
    val repeatPeriodMs: Long,
    val repeatCount: Int,
    val scheduledTimeMs: Long,
    val lastRunTimeMs: Long,
    val nextRunTimeMs: Long,
    val spacingDelayMs: Long,
    val executionCount: Int,
    val isTriggeredByEvent: Boolean,
    val isManualExecution: Boolean,
    val isConsentRequired: Boolean
)
