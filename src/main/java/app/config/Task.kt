package app.config

import app.command.TaskCommand
import app.trigger.AbstractTrigger
import schedule.Schedule

/**
 * A scheduled task: its name and data endpoint, the triggers that let it run or interrupt it, its
 * schedule and its jobs in run order.
 */
data class Task(
    val id: Long,
    val name: String,
    val dataEndpoint: String,
    val executeTriggers: List<AbstractTrigger>,
    val interruptionTriggers: List<AbstractTrigger>,
    val schedule: Schedule,
    val commands: List<TaskCommand>
)
