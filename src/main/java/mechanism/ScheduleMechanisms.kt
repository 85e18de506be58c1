package mechanism

import schedule.Schedule
import schedule.ScheduleType

/**
 * The way each schedule type places a task's runs: an event-based task runs as soon as its
 * trigger fires; a window task runs at once only when its current delay (the initial delay before
 * the first run, the repeat period after it) is zero.
 */
class ScheduleMechanisms {

    fun getMechanism(schedule: Schedule): Mechanism = mechanisms.getValue(schedule.scheduleType)

    /**
     * There is one mechanism for each schedule type, so getValue never misses a type.
     */
    private val mechanisms = ScheduleType.values().associateWith { Mechanism(it) }

    class Mechanism(private val type: ScheduleType) {

        fun shouldExecuteImmediately(schedule: Schedule): Boolean {
            if (type == ScheduleType.EVENT_BASED) return true
            // An executionCount of 0 means no run yet, so the initial delay applies.
            val delay = if (schedule.executionCount == 0) schedule.initialDelayMillis else schedule.repeatPeriodMillis
            return delay == 0L
        }

        /** A repeat count of -1 repeats without end; n allows the first run and n repeats. */
        fun hasReachedExecutionLimit(schedule: Schedule): Boolean =
            schedule.repeatCount >= 0 && schedule.executionCount > schedule.repeatCount
    }
}
