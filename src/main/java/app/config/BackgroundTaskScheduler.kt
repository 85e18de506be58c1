package app.config

import app.core.SdkCore
import app.evrovia.TaskItemConfig
import app.trigger.CommandBase
import app.trigger.type.TriggerReason
import datasource.RunningTasksDataSource
import device.triggers.CompletedTasksRepository
import scheduling.TaskJobScheduler
import sensor.ScheduledTaskRepository

/**
 * Keeps the SDK's scheduled tasks: stores the tasks of the config's task items, follows the data
 * sources of their triggers, and when one of them changes asks TaskScheduleDecider what each task
 * that uses it should do, on the SDK's command thread.
 */
class BackgroundTaskScheduler(
    private val core: SdkCore,
    val taskStore: ScheduledTaskRepository,
    val finishedTasks: CompletedTasksRepository,
    val taskStateHelper: TaskStateHelper
) : TaskScheduler {

    val lock = Any()

    val jobScheduler = TaskJobScheduler(taskStore)

    val runningTasks: RunningTasksDataSource get() = taskStore.runningTaskDatasource

    /**
     * A new task is made for each item that does not wait for a manual run; an item whose task is
     * stored already keeps the stored task and its state. Every kept task's triggers are followed.
     */
    fun scheduleTasks(items: List<TaskItemConfig>) {
        synchronized(lock) {
            for (item in items) {
                if (item.schedule.manualExecution) continue
                val task = core.taskFactory().createTask(item)
                val kept = taskStore.getTaskByName(task) ?: task.also { taskStore.insertTask(it) }
                for (trigger in kept.executeTriggers + kept.interruptionTriggers) {
                    trigger.dataSource.setTaskScheduler(this)
                }
            }
        }
    }

    /** The tasks of a new config in force are stored and followed. */
    fun onConfigChanged(config: SdkConfig) = scheduleTasks(config.taskSchedulerConfig.taskItemConfigs)

    /** Every stored task is decided again, as if the reason's trigger had come. */
    fun rescheduleTasks(reason: TriggerReason) {
        synchronized(lock) {
            for (task in taskStore.getAllTasks()) act(task, core.taskScheduleDecider().decideExecution(task, false, reason))
        }
    }

    /**
     * Running tasks are stopped; with dropTriggers the trigger data sources of the stored tasks
     * are no longer followed.
     */
    fun stopTasks(dropTriggers: Boolean) {
        synchronized(lock) {
            val running = synchronized(runningTasks.values) { runningTasks.values.toList() }
            running.forEach { jobScheduler.cancel(it) }
            if (dropTriggers) {
                for (task in taskStore.getAllTasks()) {
                    (task.executeTriggers + task.interruptionTriggers).forEach { it.dataSource.setTaskScheduler(null) }
                }
            }
        }
    }

    override fun onTriggerStateChanged(trigger: CommandBase) {
        core.commandExecutor().execute { checkTasks(trigger) }
    }

    /** Decides, for each stored task with a trigger from this data source, and acts on it. */
    fun checkTasks(trigger: CommandBase) {
        synchronized(lock) {
            for (task in taskStore.getAllTasks()) {
                val triggers = task.executeTriggers + task.interruptionTriggers
                if (triggers.none { it.dataSource === trigger }) continue
                act(task, core.taskScheduleDecider().decideExecution(task, true, trigger.trigger))
            }
        }
    }

    private fun act(task: Task, decision: ExecutionDecision) {
        when (decision) {
            ExecutionDecision.EXECUTE_IMMEDIATELY, ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                val started = task.copy(state = TaskState.STARTED)
                taskStore.replaceTask(started)
                taskStore.addRunningTask(started)
                val state = taskStateHelper.currentState()
                taskStateHelper.setState(state.copy(startedTasks = state.startedTasks + 1, lastStartTime = System.currentTimeMillis()), true)
            }
            ExecutionDecision.WAITING_FOR_TRIGGERS ->
                taskStore.replaceTask(task.copy(state = TaskState.WAITING_FOR_TRIGGERS))
            ExecutionDecision.SCHEDULE, ExecutionDecision.EXECUTE_LATER ->
                taskStore.replaceTask(task.copy(state = TaskState.SCHEDULED))
            ExecutionDecision.DO_NOTHING, ExecutionDecision.DO_NOT_HAVE_CONSENT -> Unit
        }
    }
}
