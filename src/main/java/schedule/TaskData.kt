package schedule

/** The schedule data of a task, made from its SettingsRequest by app.util2.ScheduleConfigMapper. */
data class TaskData(
    val type: ScheduleType,
    val intervalMillis: Long,
    val flexMillis: Long,
    val priority: Int,
    val maxDelayMillis: Long,
    val requiresCharging: Boolean,
    val requiresNetwork: Boolean
)
