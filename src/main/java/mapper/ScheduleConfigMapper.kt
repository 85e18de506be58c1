package mapper

import schedule.Schedule
import schedule.ScheduleType
import sdkconfig.ScheduleConfig

/** Turns a configured schedule into the schedule of a new task: not yet scheduled, never run. */
class ScheduleConfigMapper {
    /**
     * Creation time is taken now. A -1 schedule time and zeroed last run, start and count mark a
     * task never scheduled or run.
     */
    fun map(config: ScheduleConfig): Schedule = Schedule(
        ScheduleType.fromName(config.scheduleType), System.currentTimeMillis(), config.initialDelayInMs,
        config.repeatPeriodInMs, config.repeatCount, -1L, 0L, 0L, config.spacingDelayInMs, 0, false,
        config.manualExecution, config.consentRequired
    )
}
