/*
 * Converts between a task and its stored row in both directions, keeping no state of its own.
 * reverse flattens the task, its schedule and its limits into the row's columns and fills the rest
 * with fixed blanks. map rebuilds the schedule, limits, triggers, jobs and state from those
 * columns, and relies on the factory to recognise the stored names.
 */
package factory

import app.config.DataUsageLimits
import app.config.Task
import app.config.TaskState
import app.filter.ScopeLookup
import schedule.Schedule
import storage.tables.TaskTableRow
import tasks.ReversibleMapper

/**
 * Turns a task into its scheduled_tasks row and back: triggers and jobs are stored as their
 * comma-joined names and rebuilt from them by the component factory, so names it does not know
 * are dropped on the way back.
 */
class TaskRowMapper(private val factory: TaskComponentFactory) : ReversibleMapper {

    /**
     * Absent limits are written as zeros. A trigger whose getTrigger() is null leaves an empty
     * slot, e.g. "A,", which split drops when the row is read back.
     */
    override fun reverse(cast: Any?): Any {
        val task = cast as Task
        val schedule = task.schedule
        val limits = task.dataUsageLimits
        return TaskTableRow(
            task.id, task.name, task.dataEndpoint,
            task.executeTriggers.joinToString(",") { it.getTrigger()?.name.orEmpty() },
            task.interruptionTriggers.joinToString(",") { it.getTrigger()?.name.orEmpty() },
            schedule.initialDelayMillis, schedule.repeatPeriodMillis, schedule.spacingDelayMs, schedule.repeatCount,
            task.commands.joinToString(",") { it.value() }, schedule.scheduleType, schedule.startTimeMs,
            schedule.nextRunTimeMs, schedule.lastRunTimeMs, schedule.scheduleTimeMillis, schedule.executionCount,
            task.state.name, schedule.isTriggeredByEvent, schedule.isManualExecution, schedule.requiresConsent,
            false, task.isNetworkIntensive, "", false, limits?.kilobytes ?: 0L, limits?.days ?: 0L,
            task.excludedFromSdkDataUsageLimits, limits?.appStatusMode?.value ?: 0, "", 0, "", null
        )
    }

    override fun map(cast: Any?): Any {
        val row = cast as TaskTableRow
        val schedule = Schedule(
            row.scheduleType, row.timeAdded, row.initialDelay, row.repeatPeriod, row.repeatCount, row.scheduleTime,
            row.lastSuccessfulExecuteTime, row.startingExecuteTime, row.spacingDelay, row.currentExecuteCount,
            row.rescheduleForTriggers, row.manualExecution, row.consentRequired
        )
        // Limits come back only with a positive kilobyte count, so limits saved with 0 kilobytes,
        // or with no limits at all, both read back as null.
        val limits = if (row.dataUsageLimitsKilobytes > 0L) {
            DataUsageLimits(row.dataUsageLimitsKilobytes, row.dataUsageLimitsDays, ScopeLookup.fromValue(row.dataUsageLimitsAppStatusMode))
        } else {
            null
        }
        // An unknown stored state name falls back to READY, and jobs the factory returns null for
        // are left out.
        return Task(
            row.id, row.name, row.dataEndpoint, factory.createTriggers(split(row.executeTriggers)),
            factory.createTriggers(split(row.interruptionTriggers)), schedule,
            split(row.jobs).mapNotNull { factory.createJob(it, row.name) },
            TaskState.values().firstOrNull { it.name == row.state } ?: TaskState.READY,
            row.isNetworkIntensive, row.excludedFromSdkDataUsageLimits, limits
        )
    }

    /**
     * Blank pieces are removed, so "" gives an empty list and "A,,B" gives [A, B].
     */
    private fun split(names: String): List<String> = names.split(",").filter { it.isNotBlank() }
}
