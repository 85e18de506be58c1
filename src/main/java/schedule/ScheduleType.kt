package schedule

/**
 * How a task's executions are placed in time: a rolling window after the last run, a fixed window
 * from the start time, or only when one of its triggers fires.
 */
enum class ScheduleType {
    ROLLING_WINDOW,
    FIXED_WINDOW,
    EVENT_BASED;

    /**
     * The match is exact and case-sensitive, so "fixed_window" falls back to ROLLING_WINDOW.
     */
    companion object {
        /** Config names are the constant names; an unknown or missing name falls back to ROLLING_WINDOW. */
        fun fromName(name: String?): ScheduleType =
            values().firstOrNull { it.name == name } ?: ROLLING_WINDOW
    }
}
