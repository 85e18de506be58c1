package app.config

import app.command.TaskCommand
import app.trigger.AbstractTrigger
import datausage2.TaskNetworkStatsCollector
import measurement.JobListener
import networkstats.TaskNetworkStatsCollectorFactory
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
    var state: TaskState = TaskState.READY,
    val isNetworkIntensive: Boolean = false,
    val excludedFromSdkDataUsageLimits: Boolean = true,
    val dataUsageLimits: DataUsageLimits? = null
) : JobListener {
    /** The scheduler that hands the task to a run; a run stores its results and sends them through it. */
    @Volatile
    var scheduler: BackgroundTaskScheduler? = null

    /** The collector of the task's current run's data usage, made when the run starts. */
    var context: TaskNetworkStatsCollector? = null

    /** The schedule data the execution decision reads. */
    val taskData: Schedule get() = schedule

    /** The triggers that must all hold for the task to run. */
    val triggers: List<AbstractTrigger> get() = executeTriggers

    /** A network-intensive task waits while the user has data saver on. */
    val isDataSaverRestricted: Boolean get() = isNetworkIntensive

    /**
     * Together with scheduleTimeMillis above -1, this tells act that a run is already placed.
     */
    val isScheduled: Boolean get() = state == TaskState.SCHEDULED

    /** A short line naming the task, its schedule type and state, for the SDK's log. */
    fun describe(): String = "Task($id, $name, ${schedule.scheduleType}, $state)"

    /** The task's line in the SDK's log, written as a run goes on. */
    fun verify(): String = describe()

    /** The schedule a run reads its run time and manual flag from. */
    val data: Schedule get() = schedule

    /** The endpoint tag the task's jobs put on their results. */
    val tag: String get() = dataEndpoint

    /** Whether the task's usage is left out of the SDK's data limits; its usage collector keeps it. */
    val enabled: Boolean get() = excludedFromSdkDataUsageLimits

    /** What a run takes from the scheduler to measure its data usage. */
    val factory: TaskNetworkStatsCollectorFactory get() = checkNotNull(scheduler).statsCollectors

    /** Whether the app is visible as the run starts. */
    val flagSupplier: BackgroundTaskScheduler.Flag get() = checkNotNull(scheduler).appVisible

    /** The config repository the run reads the config in force from. */
    val networkDetector: ConfigRepository get() = checkNotNull(scheduler).configRepository

    /** A run that cannot go on ends in ERROR, with its code and message. */
    fun fail(code: String, message: String) {
        state = TaskState.ERROR
    }

    /** The task's stored job results are sent before its SEND_RESULTS job. */
    fun sendResults() {
        // scheduler and context are body properties, so copy() leaves them null. The scheduler
        // sets scheduler on the instance it runs. Without a scheduler, nothing is sent.
        scheduler?.sendResults(this)
    }

    /**
     * Interim results are not stored. Only completed ones are stored.
     */
    override fun onResultReady(jobType: String, result: Any) {}

    /** A job's completed result is stored, mapped to its JSON, until it is sent. */
    override fun onJobCompleted(jobType: String, result: Any) {
        // A result that arrives while no scheduler is set is dropped.
        scheduler?.storeResult(this, jobType, result)
    }
}
