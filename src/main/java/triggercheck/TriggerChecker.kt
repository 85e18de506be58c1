package triggercheck

import app.config.Task
import app.trigger.AbstractTrigger
import schedule.ScheduleType

/** Checks a task's triggers against the device's current state. */
class TriggerChecker {

    /** Every given trigger holds and none of the task's interruption triggers does. */
    fun areTriggersSatisfied(task: Task, triggers: List<AbstractTrigger>): Boolean =
        triggers.all { it.accepts(task) } && task.interruptionTriggers.none { it.accepts(task) }

    /** An event-based task runs when its event comes, whatever its delay. */
    fun canIgnoreDelay(task: Task): Boolean = task.schedule.scheduleType == ScheduleType.EVENT_BASED
}
