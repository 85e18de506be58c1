package app.config

import app.command.TaskCommand
import app.trigger.AbstractTrigger
import schedule.Schedule

/**
 * A scheduled task: its name and data endpoint, the triggers that let it run or interrupt it, its
 * schedule, its jobs in run order, and where it stands now.
 */
data class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: List<AbstractTrigger>,
    val interruptionTriggers: List<AbstractTrigger>,
    val schedule: Schedule,
    val commands: List<TaskCommand>,
    val state: TaskState = TaskState.READY,
    val isNetworkIntensive: Boolean = false,
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val dataUsageLimits: DataUsageLimits? = null
) {
    /** The schedule data the execution decision reads. */
    val taskData: Schedule get() = schedule

    /** The triggers that must all hold for the task to run. */
    val triggers: List<AbstractTrigger> get() = executeTriggers

    /** A network-intensive task waits while the user has data saver on. */
    val isDataSaverRestricted: Boolean get() = isNetworkIntensive

    val isScheduled: Boolean get() = state == TaskState.SCHEDULED

    /** A short line naming the task, its schedule type and state, for the SDK's log. */
    fun describe(): String = "Task($id, $name, ${schedule.scheduleType}, $state)"
}
