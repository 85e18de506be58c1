package app.config

import app.core.SdkCore
import app.evrovia.TaskItemConfig
import app.trigger.CommandBase

/**
 * Keeps the SDK's scheduled tasks: stores the tasks of the config's task items, follows the data
 * sources of their triggers, and when one of them changes asks TaskScheduleDecider what each task
 * that uses it should do, on the SDK's command thread.
 */
class BackgroundTaskScheduler(private val core: SdkCore) : TaskScheduler {

    val lock = Any()

    /**
     * A new task is made for each item that does not wait for a manual run; an item whose task is
     * stored already keeps the stored task and its state. Every kept task's triggers are followed.
     */
    fun scheduleTasks(items: List<TaskItemConfig>) {
        val repository = core.taskRepository()
        synchronized(lock) {
            for (item in items) {
                if (item.schedule.manualExecution) continue
                val task = core.taskFactory().createTask(item)
                val kept = repository.getTaskByName(task) ?: task.also { repository.insertTask(it) }
                for (trigger in kept.executeTriggers + kept.interruptionTriggers) {
                    trigger.dataSource.setTaskScheduler(this)
                }
            }
        }
    }

    override fun onTriggerStateChanged(trigger: CommandBase) {
        core.commandExecutor().execute { checkTasks(trigger) }
    }

    /** Decides, for each stored task with a trigger from this data source, and acts on it. */
    fun checkTasks(trigger: CommandBase) {
        val repository = core.taskRepository()
        synchronized(lock) {
            for (task in repository.getAllTasks()) {
                val triggers = task.executeTriggers + task.interruptionTriggers
                if (triggers.none { it.dataSource === trigger }) continue
                val decision = core.taskScheduleDecider().decideExecution(task, true, trigger.trigger)
                when (decision) {
                    ExecutionDecision.EXECUTE_IMMEDIATELY, ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                        val started = task.copy(state = TaskState.STARTED)
                        repository.replaceTask(started)
                        repository.addRunningTask(started)
                    }
                    ExecutionDecision.WAITING_FOR_TRIGGERS ->
                        repository.replaceTask(task.copy(state = TaskState.WAITING_FOR_TRIGGERS))
                    ExecutionDecision.SCHEDULE, ExecutionDecision.EXECUTE_LATER ->
                        repository.replaceTask(task.copy(state = TaskState.SCHEDULED))
                    ExecutionDecision.DO_NOTHING, ExecutionDecision.DO_NOT_HAVE_CONSENT -> Unit
                }
            }
        }
    }
}
