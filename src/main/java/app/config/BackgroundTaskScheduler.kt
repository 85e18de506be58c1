package app.config

import app.core.SdkCore
import app.jobs.scheduling.TaskExecutionRunnable
import app.result.TaskRecord
import app.evrovia.TaskItemConfig
import app.trigger.CommandBase
import app.trigger.type.TriggerReason
import datasource.RunningTasksDataSource
import device.triggers.CompletedTasksRepository
import scheduling.TaskJobScheduler
import sensor.ScheduledTaskRepository
import networkstats.TaskNetworkStatsCollectorFactory
import repository.AppVisibilityRepository
import results.JobResultsUploader
import storage.tables.JobResultTableRow
import tasks.Mapper
import tasks.JsonParser

/**
 * Keeps the SDK's scheduled tasks: stores the tasks of the config's task items, follows the data
 * sources of their triggers, and when one of them changes asks TaskScheduleDecider what each task
 * that uses it should do, on the SDK's command thread. A task decided to run is run on the SDK's
 * task thread; its jobs' results are stored through it and sent by its SEND_RESULTS job. A task
 * decided to run later waits out its delay: a short one on the task thread, a longer one as a
 * booked job of the SDK's job service, which reschedules the tasks when it is due.
 */
class BackgroundTaskScheduler(
    private val core: SdkCore,
    val taskStore: ScheduledTaskRepository,
    val finishedTasks: CompletedTasksRepository,
    val taskStateHelper: TaskStateHelper
) : TaskScheduler {

    /**
     * Guards the task store. Every caller of act and bookNextRun holds it.
     */
    val lock = Any()

    val jobScheduler = TaskJobScheduler(taskStore)

    val runningTasks: RunningTasksDataSource get() = taskStore.runningTaskDatasource

    /** The record of the manual run going on, waited on by its callbacks. */
    val resultStore = TaskRecord()

    /** What a task's run takes to measure its data usage. */
    val statsCollectors: TaskNetworkStatsCollectorFactory get() = core.taskNetworkStatsCollectorFactory()

    /** The config in force, whose task items a run takes its measurement config from. */
    val configRepository: ConfigRepository get() = core.configRepository()

    val appVisible = Flag(core.appVisibilityRepository())

    /**
     * A new task is made for each item that does not wait for a manual run; an item whose task is
     * stored already keeps the stored task and its state. Every kept task's triggers are followed.
     */
    fun scheduleTasks(items: List<TaskItemConfig>) {
        synchronized(lock) {
            for (item in items) {
                // Manual-run items never get a stored task or followed triggers.
                if (item.schedule.manualExecution) continue
                val task = core.taskFactory().createTask(item)
                // Matched by name. A stored task keeps its state and schedule, the fresh task is
                // dropped, and the stored task's triggers are followed.
                val kept = taskStore.getTaskByName(task) ?: task.also { taskStore.insertTask(it) }
                for (trigger in kept.executeTriggers + kept.interruptionTriggers) {
                    trigger.dataSource.setTaskScheduler(this)
                }
            }
        }
    }

    /** The tasks of a new config in force are stored and followed. */
    fun onConfigChanged(config: SdkConfig) = scheduleTasks(config.taskSchedulerConfig.taskItemConfigs)

    /**
     * Every stored task is decided again, as if the reason's trigger had come; a task booked with
     * the job service whose time has come runs.
     */
    fun rescheduleTasks(reason: TriggerReason) {
        synchronized(lock) {
            for (task in taskStore.getAllTasks()) {
                // Due only for a long-delay run whose placed time is between 0 and now. -1 means
                // no placed time, so it is never due. E.g. placed at 1000, now 1500: it runs.
                val due = task.isScheduled && task.taskData.scheduleTimeMillis in 0L..System.currentTimeMillis() &&
                    !TaskScheduleDecider.isDelayShort(task)
                act(task, if (due) ExecutionDecision.EXECUTE_IMMEDIATELY else core.taskScheduleDecider().decideExecution(task, false, reason))
            }
            // Books only the earliest long wait left after all decisions.
            bookNextRun()
        }
    }

    /**
     * A run has ended: its data usage is stored, it leaves the running tasks and it is stored with
     * its run counted, READY to be decided again (a failed run stays in ERROR). A run that was
     * stopped meanwhile is left as it is. A READY task's next run (its repeat period) is decided as
     * its first run's delay was: under 30 s it waits on the task thread, a longer one is booked with
     * the job service.
     */
    fun finishRun(task: Task) {
        synchronized(lock) {
            // Returns before any write, so the run count is not increased.
            if (!taskStore.removeRunningTask(task)) return
            task.context?.let { core.taskStatsRepository().addTaskStats(it.collect(statsCollectors.uid)) }
            // scheduleTimeMillis -1 clears the placed time, so act can place the next period.
            val schedule = task.schedule.copy(
                executionCount = task.schedule.executionCount + 1, lastRunTimeMs = System.currentTimeMillis(), scheduleTimeMillis = -1L
            )
            taskStore.replaceTask(task.copy(state = if (task.state == TaskState.STARTED) TaskState.READY else task.state, schedule = schedule))
            // Read back from the store. A task that is no longer stored, or not READY, stops here.
            val ready = taskStore.getTaskByName(task)?.takeIf { it.state == TaskState.READY } ?: return
            act(ready, core.taskScheduleDecider().decideExecution(ready, false, TriggerReason.RESCHEDULE_TASK_COMMAND_TRIGGER))
        }
    }

    /** The job service is booked for the first task due that waits as a booked job. */
    private fun bookNextRun() {
        // The earliest time wins, e.g. 5000 and 3000 gives 3000. Nothing is booked when no task
        // waits.
        val due = taskStore.getAllTasks().filter { it.isScheduled && !TaskScheduleDecider.isDelayShort(it) }
            .minOfOrNull { it.taskData.scheduleTimeMillis } ?: return
        core.backgroundJobScheduler().scheduleNext(due)
    }

    /**
     * Running tasks are stopped; with dropTriggers the trigger data sources of the stored tasks
     * are no longer followed.
     */
    fun stopTasks(dropTriggers: Boolean) {
        synchronized(lock) {
            // Copied under the collection's own lock, so cancel runs without holding it.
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
        // Returns at once. The check, and the lock it takes, run on the command thread.
        core.commandExecutor().execute { checkTasks(trigger) }
    }

    /** Decides, for each stored task with a trigger from this data source, and acts on it. */
    fun checkTasks(trigger: CommandBase) {
        synchronized(lock) {
            for (task in taskStore.getAllTasks()) {
                val triggers = task.executeTriggers + task.interruptionTriggers
                // Identity match: only tasks holding this exact data source are decided.
                if (triggers.none { it.dataSource === trigger }) continue
                // true marks a trigger-driven decision. Rescheduling and finishing pass false.
                act(task, core.taskScheduleDecider().decideExecution(task, true, trigger.trigger))
            }
        }
    }

    /** A job's result, mapped to its JSON, is stored for the task until it is sent. */
    fun storeResult(task: Task, jobType: String, result: Any) {
        // A job type with no mapper, or a null mapping, stores nothing.
        val json = RESULT_MAPPERS[jobType]?.map(result) ?: return
        core.jobResultRepository().addResult(JobResultTableRow(0L, task.id, System.currentTimeMillis(), task.name, jobType, json.toString()))
    }

    /** The task's stored results are sent before its SEND_RESULTS job runs. */
    fun sendResults(task: Task) {
        JobResultsUploader(core.jobResultRepository()).upload(task.name, task.dataEndpoint)
    }

    private fun act(task: Task, decision: ExecutionDecision) {
        when (decision) {
            ExecutionDecision.EXECUTE_IMMEDIATELY, ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                // Stored as started at once, so a decision taken before the run starts does not run it again.
                taskStore.replaceTask(task.copy(state = TaskState.STARTED))
                // Set on the task the runnable gets. The stored copy has none, because copy() does
                // not carry body properties.
                task.scheduler = this
                val skipDelay = decision == ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
                core.taskExecutor().execute(TaskExecutionRunnable(task, skipDelay, statsCollectors.dateTimeRepository, false))
                // The started count and last start time are persisted on every start.
                val state = taskStateHelper.currentState()
                taskStateHelper.setState(state.copy(startedTasks = state.startedTasks + 1, lastStartTime = System.currentTimeMillis()), true)
            }
            ExecutionDecision.WAITING_FOR_TRIGGERS ->
                taskStore.replaceTask(task.copy(state = TaskState.WAITING_FOR_TRIGGERS))
            ExecutionDecision.SCHEDULE, ExecutionDecision.EXECUTE_LATER -> {
                // A run already placed is not placed again.
                if (task.isScheduled && task.taskData.scheduleTimeMillis > -1L) return
                // Run 0 waits initialDelayMillis, later runs repeatPeriodMillis. E.g. count 0 with
                // 60000: due at now + 60000.
                val delay = if (task.taskData.executionCount == 0) task.taskData.initialDelayMillis else task.taskData.repeatPeriodMillis
                val scheduled = task.copy(
                    state = TaskState.SCHEDULED, schedule = task.schedule.copy(scheduleTimeMillis = System.currentTimeMillis() + delay)
                )
                taskStore.replaceTask(scheduled)
                if (TaskScheduleDecider.isDelayShort(task)) {
                    // The run waits on the task thread until its schedule time.
                    scheduled.scheduler = this
                    core.taskExecutor().execute(TaskExecutionRunnable(scheduled, false, statsCollectors.dateTimeRepository, false))
                } else {
                    // Long waits go to the job service, which holds only the earliest booking.
                    bookNextRun()
                }
            }
            // The task stays as stored.
            ExecutionDecision.DO_NOTHING, ExecutionDecision.DO_NOT_HAVE_CONSENT -> Unit
        }
    }

    /** Whether the app is visible now; null while the SDK has not heard. */
    class Flag(private val visibility: AppVisibilityRepository) {
        /**
         * Null until the repository has seen the app either shown or hidden.
         */
        fun value(): Boolean? = if (visibility.hasBeenVisible || visibility.hasBeenHidden) visibility.isAppVisible else null
    }

    companion object {
        /** The result JSON of each job type, as tasks.JsonParser holds them. */
        private val RESULT_MAPPERS: Map<String, Mapper> = JsonParser().let {
            // Results of a job type missing here are dropped by storeResult.
            mapOf(
                "THROUGHPUT_SERVER_RESPONSE" to it.throughputServerResponseJobResultMapper, "LATENCY" to it.latencyResultMapper,
                "CORE" to it.coreResultMapper,
                "DOWNLOAD_SPEED" to it.downloadResultMapper, "UPLOAD_SPEED" to it.uploadResultMapper,
                "VIDEO" to it.videoResultMapper, "TRACEROUTE" to it.tracerouteProgressResultMapper
            )
        }
    }
}
