/*
 * Builds a task for the given task type and schedules it with the task scheduler. A config task
 * whose name equals taskType takes precedence; otherwise a custom task is assembled around the job
 * named by jobName, with a screen-on input trigger and a screen-off output trigger. Both paths set
 * the command's schedule on the task, and a non-blank name override then renames it and clears its
 * triggers. If neither path yields a task, nothing is scheduled. Equality and hashing cover all
 * six constructor values.
 */
package app.command

import app.config.SdkConfig
import app.core.SdkServiceLocator
import app.jobs.JobType
import app.jobs.scheduling.Command
import app.config.Task
import app.evrovia.TaskItemConfig
import app.support.TaskHelper
import app.trigger.TriggerReason
import app.trigger.TriggerType

public class ScheduleTaskCommand(
    public val serviceLocator: SdkServiceLocator,
    public val id: Long,
    public val taskType: String,
    public val jobName: String,
    public val schedule: TaskItemConfig.Schedule,
    public val taskNameOverride: String,

) : Command {
    override fun run() {
        val s0 = serviceLocator
        val taskFactory = s0.taskFactory()
        val factoryLocator = taskFactory.serviceLocator
        factoryLocator.configManager().z()

        // A task from the config with this task type takes precedence
        var configuredTask: Task? = null
        // The first config task whose name matches is mapped through taskConfigMapper, and the
        // loop stops there.
        for (taskConfig in (factoryLocator.configManager().s as SdkConfig).taskSettings.tasks) {
            if (taskConfig.name == taskType) {
                configuredTask = factoryLocator.taskConfigMapper().toTask(taskConfig)
                break
            }
        }

        var task: Task? = null
        if (configuredTask == null) {
            // With no configured task and an empty jobName, the only action is a crash report;
            // task stays null, so nothing is scheduled.
            if (jobName.length == 0) {
                val message = "Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName"
                factoryLocator.crashReporter().report(message)
            } else {
                val name = TaskHelper.taskNameForJob(jobName)
                val screenOnTrigger = factoryLocator.triggerFactory().createTrigger(TriggerType.SCREEN_ON)
                // A trigger the factory cannot create is left out, giving an empty list instead.
                val inputTriggerList = if (screenOnTrigger != null) arrayListOf(screenOnTrigger) else emptyList()
                val screenOffTrigger = factoryLocator.triggerFactory().createTrigger(TriggerType.SCREEN_OFF)
                val outputTriggerList = if (screenOffTrigger != null) arrayListOf(screenOffTrigger) else emptyList()
                val jobTaskName = TaskHelper.taskNameForJob(jobName)
                val jobType = JobType.fromName(jobName)
                // A job name that JobType does not recognise gives no job, so the task is built
                // with an empty job list.
                val job = if (jobType != null) factoryLocator.jobFactory().createJob(jobType, jobTaskName) else null
                val jobs = if (job != null) arrayListOf(job) else emptyList()
                val dateTimeProvider = factoryLocator.dateTimeProvider()
                val jobResultsRepository = factoryLocator.jobResultsRepository()
                val privacyRepository = factoryLocator.privacyRepository()
                val locationRepository = factoryLocator.locationRepository()
                val taskResultsStore = factoryLocator.taskResultsStore()
                val taskNetworkHelper = factoryLocator.taskNetworkHelper()
                val taskStatsRepository = factoryLocator.taskStatsRepository()
                val configManager = factoryLocator.configManager()
                val networkMonitor = factoryLocator.networkMonitor()
                // The id comes from the command and the name is derived from jobName; the
                // repositories and monitors come from the factory's locator.
                val customTask = Task(
                    id, name, "", inputTriggerList, outputTriggerList, schedule, jobs, dateTimeProvider,
                    jobResultsRepository, privacyRepository, taskNetworkHelper, taskResultsStore, taskStatsRepository,
                    configManager, locationRepository, null, false, false, false, "", 0L, 0L, null, false, null, 0,
                    null, null, networkMonitor,
                )
                task = customTask.copy(schedule = schedule)
            }
        } else {
            task = configuredTask.copy(schedule = schedule)
        }

        if (task != null) {
            // A blank override such as "  " keeps the task unchanged; a non-blank one such as
            // "nightly" renames the task and empties both trigger lists.
            val taskWithOverriddenName = if (!taskNameOverride.isBlank()) {
                task.copy(
                    name = taskNameOverride,
                    inputTriggerList = emptyList(),
                    outputTriggerList = emptyList(),
                )
            } else {
                task
            }
            // Scheduling is tagged with the schedule-task trigger reason.
            s0.taskScheduler().schedule(taskWithOverriddenName, false, TriggerReason.SCHEDULE_TASK_COMMAND_TRIGGER)
        }
    }

    override fun toString(): String = "ScheduleTaskCommand(serviceLocator=$serviceLocator, id=$id, taskType=$taskType, jobName=$jobName, schedule=$schedule, taskNameOverride=$taskNameOverride)"

    override fun hashCode(): Int {
        var result = serviceLocator.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + taskType.hashCode()
        result = 31 * result + jobName.hashCode()
        result = 31 * result + schedule.hashCode()
        result = 31 * result + taskNameOverride.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleTaskCommand) return false
        if (serviceLocator != other.serviceLocator) return false
        if (id != other.id) return false
        if (taskType != other.taskType) return false
        if (jobName != other.jobName) return false
        if (schedule != other.schedule) return false
        if (taskNameOverride != other.taskNameOverride) return false

        return true
    }
}
