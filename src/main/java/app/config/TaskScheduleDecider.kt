/*
 * Decides what a scheduled task should do next, builds tasks from configuration input, and keeps
 * one phone state monitor per subscription. Every collaborator field is typed Any, and each
 * constructor fills the fields with a different set of objects. Each method casts the fields back
 * to the types it needs, so a method works only on an instance whose constructor stored those
 * types; otherwise the cast throws ClassCastException. decideExecution runs a fixed chain of
 * checks under lock, where the first failing check settles the outcome. It then passes the chosen
 * decision through applyCrossTaskDelay before returning it.
 */
package app.config

import android.telephony.TelephonyManager
import app.evrovia.ConnectionState
import app.evrovia.TaskItemConfig as TaskInput
import app.settings.DataUsageLimitsChecker
import channel.PhysicalChannelConfigMapper
import datetime.DateTimeRepository
import dependency.DependenciesChecker
import app.core.DeviceSdkInfo as DeviceSdk
import device.ParentApplication
import device.triggers.CompletedTaskInfo
import device.triggers.CompletedTasksRepository
import device.triggers.LocationRepository
import device.triggers.NetworkStateRepository
import device.triggers.PrivacyRepository
import factory.TaskComponentFactory
import app.handlers.JobResultRepository
import looper.MainLooperPoster
import mapper.ScheduleConfigMapper
import mechanism.ScheduleMechanisms
import networkstats.TaskNetworkStatsCollectorFactory
import permissions.PermissionChecker
import phonestate.PhoneStateListenerFactory
import process.SdkProcessChecker
import schedule.ScheduleType
import sensor.ConnectionRepository
import sensor.ScheduledTaskRepository as DefaultTaskRepository
import sensor.TaskRepository
import shared.SharedRepository
import taskstats.TaskStatsRepository
import app.core.SystemStatus
import telephony.CellInfoRegistry as CellsInfoRepository
import telephony.PhoneStateMonitor
import traffic.NetworkTrafficRepository
import app.trigger.type.TriggerReason as TriggerType
import triggercheck.TriggerChecker
import java.util.concurrent.Executor

class TaskScheduleDecider {

    /**
     * Stores the collaborators that decideExecution and the check methods cast back. A fresh
     * private object becomes the lock, so decisions on this instance run one at a time.
     */
    constructor(
        sdkProcessChecker: SdkProcessChecker,
        triggerChecker: TriggerChecker,
        taskRepository: TaskRepository,
        completedTasksRepository: CompletedTasksRepository,
        dateTimeRepository: DateTimeRepository,
        jobResultRepository: JobResultRepository,
        privacyRepository: PrivacyRepository,
        scheduleMechanisms: ScheduleMechanisms,
        networkTrafficRepository: NetworkTrafficRepository,
        dependenciesChecker: DependenciesChecker,
        crossTaskDelayExecutionChecker: SharedRepository,
        dataUsageLimitsChecker: DataUsageLimitsChecker,
        networkStateRepository: NetworkStateRepository
    ) {
        // Field names do not match their contents here; for example, configMapper holds the
        // CompletedTasksRepository that isTaskCompleted reads.
        triggers = triggerChecker
        jobs = taskRepository
        configMapper = completedTasksRepository
        dateTime = dateTimeRepository
        jobResults = jobResultRepository
        privacy = privacyRepository
        sharedJobData = scheduleMechanisms
        networkTraffic = networkTrafficRepository
        statsCollectors = dependenciesChecker
        taskStats = crossTaskDelayExecutionChecker
        config = dataUsageLimitsChecker
        networkState = networkStateRepository
        lock = Any()
    }

    /**
     * Stores the factories and mapper that createTask casts back: triggers and jobs as
     * TaskComponentFactory, and configMapper as ScheduleConfigMapper.
     */
    constructor(
        dateTimeRepository: DateTimeRepository,
        triggerFactory: TaskComponentFactory,
        jobFactory: TaskComponentFactory,
        jobResultRepository: JobResultRepository,
        scheduleConfigMapper: ScheduleConfigMapper,
        sharedJobDataRepository: SharedRepository,
        privacyRepository: PrivacyRepository,
        systemStatus: SystemStatus,
        taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
        taskStatsRepository: TaskStatsRepository,
        configRepository: ConfigRepository,
        locationRepository: LocationRepository,
        connectionRepository: ConnectionRepository
    ) {
        dateTime = dateTimeRepository
        triggers = triggerFactory
        jobs = jobFactory
        jobResults = jobResultRepository
        configMapper = scheduleConfigMapper
        sharedJobData = sharedJobDataRepository
        privacy = privacyRepository
        networkTraffic = systemStatus
        statsCollectors = taskNetworkStatsCollectorFactory
        taskStats = taskStatsRepository
        config = configRepository
        networkState = locationRepository

        // With this constructor, decideExecution synchronizes on the connectionRepository object
        // itself.
        lock = connectionRepository
    }

    /**
     * Stores the arguments that createPhoneStateMonitor casts back, then builds and starts a
     * monitor for each entry returned by getTelephonyManagers.
     */
    constructor(
        telephonyManagerProvider: SharedRepository,
        deviceSdk: DeviceSdk,
        dateTimeRepository: DateTimeRepository,
        phoneStateListenerFactory: PhoneStateListenerFactory,
        telephonyPhysicalChannelConfigMapper: PhysicalChannelConfigMapper,
        permissionChecker: PermissionChecker,
        parentApplication: ParentApplication,
        cellsInfoRepository: CellsInfoRepository,
        privacyRepository: PrivacyRepository,
        mainLooperPoster: MainLooperPoster,
        configRepository: ConfigRepository,
        executor: Executor
    ) {
        triggers = telephonyManagerProvider
        jobs = deviceSdk
        dateTime = dateTimeRepository
        configMapper = phoneStateListenerFactory
        jobResults = telephonyPhysicalChannelConfigMapper
        sharedJobData = permissionChecker
        networkTraffic = parentApplication
        statsCollectors = cellsInfoRepository
        privacy = privacyRepository
        taskStats = mainLooperPoster
        config = configRepository
        networkState = executor
        // getMonitorForSubscription later casts lock back to this map and synchronizes on it, so
        // the map doubles as the monitor registry and its guard.
        val monitors = LinkedHashMap<Int, PhoneStateMonitor>()
        lock = monitors

        // One monitor per subscription, started once all of them are created
        val map = HashMap<Int, PhoneStateMonitor>()
        for ((key, value) in telephonyManagerProvider.getTelephonyManagers()) {
            map[key] = createPhoneStateMonitor(value)
        }
        // If createPhoneStateMonitor throws during the first loop, no monitor has been started or
        // registered yet.
        for ((key, value) in map) {
            monitors[key] = value
            value.start()
        }
    }


    /**
     * Each field holds a different type depending on the constructor used, and every read casts
     * it.
     */
    val triggers: Any
    val jobs: Any
    val jobResults: Any
    val statsCollectors: Any
    val taskStats: Any
    val config: Any
    val networkState: Any

    val dateTime: DateTimeRepository
    val configMapper: Any
    val sharedJobData: Any
    val privacy: PrivacyRepository
    val networkTraffic: Any


    /**
     * Guards decideExecution; its object depends on the constructor, as noted in each one.
     */
    val lock: Any

    /**
     * requestedForTrigger marks a call made in response to a trigger event. The checks run in
     * order: dependencies, completion, queue, consent, stored result, execution limit, then data
     * limit. Each check that fails returns early with DO_NOTHING, except missing consent, which
     * returns DO_NOT_HAVE_CONSENT.
     */
    fun decideExecution(
        task: Task, requestedForTrigger: Boolean, triggerReason: TriggerType
    ): ExecutionDecision {
        synchronized(lock) {
            // Computed before the checks because the immediate flag feeds the trigger path and the
            // ignore-delay branch below.
            val immediate = (sharedJobData as ScheduleMechanisms).getMechanism(
                task.taskData
            ).shouldExecuteImmediately(task.taskData)

            // Unmet dependencies stop the evaluation before any other check runs.
            val decision = if (!(statsCollectors as DependenciesChecker).areDependenciesMet(
                    task
                )
            )
                task.describe().let { ExecutionDecision.DO_NOTHING }
            else if (isTaskCompleted(task)) task.describe().let { ExecutionDecision.DO_NOTHING }
            else if (isTaskQueued(task)) task.describe().let { ExecutionDecision.DO_NOTHING }
            else if (task.taskData.requiresConsent &&
                !privacy.isConsentGiven()
            )
                task.describe().let { ExecutionDecision.DO_NOT_HAVE_CONSENT }
            else if (hasStoredResult(task)) task.describe().let { ExecutionDecision.DO_NOTHING }
            else if ((sharedJobData as ScheduleMechanisms).getMechanism(
                    task.taskData
                ).hasReachedExecutionLimit(task.taskData)
            )
                task.describe().let { ExecutionDecision.DO_NOTHING }
            else if (isNetworkConstraintMet(task)) task.describe().let { ExecutionDecision.DO_NOTHING }
            else {
                val isDataSaverEnabled =
                    (networkTraffic as NetworkTrafficRepository).dataSaverEnabled.get()
                task.describe()
                // A task restricted by data saver is skipped only while the data saver flag reads
                // true.
                if (task.isDataSaverRestricted && isDataSaverEnabled) {
                    task.describe().let { ExecutionDecision.DO_NOTHING }
                } else if (isEventTriggerIgnored(task, requestedForTrigger, triggerReason)) {
                    task.describe().let { ExecutionDecision.DO_NOTHING }
                } else if (requestedForTrigger) {
                    task.describe().let { decideFromTrigger(task, immediate, triggerReason) }
                } else if (!immediate && !isDelayShort(task)) {
                    task.describe()
                    task.describe()
                    // A non-negative scheduleTimeMillis together with isScheduled means a schedule
                    // already exists, so nothing is scheduled again.
                    if (task.taskData.scheduleTimeMillis > -1L && task.isScheduled) {
                        ExecutionDecision.DO_NOTHING
                    } else {
                        task.describe().let { ExecutionDecision.SCHEDULE }
                    }
                } else {
                    // Reached for an immediate mechanism or short delays. Triggers are checked
                    // first, then the ignore-delay path, then canRunWithoutDelay.
                    val triggersCast = triggers as TriggerChecker
                    if (!triggersCast.areTriggersSatisfied(task, task.triggers)) {
                        task.describe().let { ExecutionDecision.WAITING_FOR_TRIGGERS }
                    } else if (triggersCast.canIgnoreDelay(task) && immediate) {
                        task.describe().let { ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY }
                    } else if (canRunWithoutDelay(task)) {
                        task.describe().let { ExecutionDecision.EXECUTE_IMMEDIATELY }
                    } else {
                        task.describe().let { ExecutionDecision.EXECUTE_LATER }
                    }
                }
            }
            // The returned value is whatever applyCrossTaskDelay gives back for this decision,
            // including for the DO_NOTHING outcomes.
            return (taskStats as SharedRepository).applyCrossTaskDelay(task, decision)
        }
    }

//    region checks

    fun isNetworkConstraintMet(task: Task): Boolean {
        // Any connection state other than CONNECTED makes this method return false without
        // consulting the data limit.
        val isReadyToExecute =
            (networkState as NetworkStateRepository).getConnectionState(0, 0) == ConnectionState.CONNECTED
        // Tasks excluded from SDK data usage limits never count as having reached the limit.
        if (isReadyToExecute && !task.excludedFromSdkDataUsageLimits) {
            return (config as DataUsageLimitsChecker).isDataLimitReached(task)
        }
        return false

    }

    fun isTaskCompleted(task: Task): Boolean {
        val taskId = task.id
        val completedTasksRepository = configMapper as CompletedTasksRepository
        // Holds the completedTasks list's own monitor while scanning it, and matches entries only
        // by task id.
        synchronized(completedTasksRepository.completedTasks) {
            return (completedTasksRepository.completedTasks as ArrayList<CompletedTaskInfo>).any { completedTaskInfo ->
                taskId == completedTaskInfo.taskId
            }
        }
    }

    fun isTaskQueued(task: Task): Boolean {
        val newQueueContainsTask: Boolean
        val jobsCast =
            jobs as DefaultTaskRepository

        // Delegates entirely to containsTask on the repository held in jobs.
        newQueueContainsTask = jobsCast.containsTask(task)
        return newQueueContainsTask
    }

    fun canRunWithoutDelay(task: Task): Boolean {
        // The first run uses the initial delay, and later runs use the repeat period. For example,
        // executionCount 0 with initialDelayMillis 0 goes on to the trigger check, while
        // executionCount 2 with repeatPeriodMillis 3600000 returns false unless the state is
        // WAITING_FOR_TRIGGERS.
        val delay =
            if (task.taskData.executionCount == 0) {
                task.taskData.initialDelayMillis
            } else {
                task.taskData.repeatPeriodMillis
            }

        // IS THIS A DELAYED TASK?
        if ((delay == 0L)
            || (task.state == TaskState.WAITING_FOR_TRIGGERS)
        ) {
            val isReady: Boolean
            val triggersCast =
                triggers as TriggerChecker

            isReady = triggersCast.areTriggersSatisfied(
                task, task.triggers
            )
            if (isReady) {
                return true
            }
        }
        return false
    }

    /**
     * Mirrors the short-delay branch of decideExecution for trigger calls. When called from
     * decideExecution, the ignore check below has already returned false for the same task and
     * trigger.
     */
    fun decideFromTrigger(
        task: Task, immediate: Boolean, triggerType: TriggerType
    ): ExecutionDecision {
        if (isEventTriggerIgnored(task, true, triggerType)) {
            return task.describe().let { ExecutionDecision.DO_NOTHING }
        }
        val triggerOk: Boolean
        run {
            val triggersCast =
                triggers as TriggerChecker

            triggerOk = triggersCast.areTriggersSatisfied(
                task, task.triggers
            )
        }
        // canRunWithoutDelay evaluates areTriggersSatisfied again, so the triggers are checked
        // twice on the last branch.
        return if (!triggerOk) {
            task.describe().let { ExecutionDecision.WAITING_FOR_TRIGGERS }
        } else if ((triggers as TriggerChecker).canIgnoreDelay(task) && immediate) {
            task.describe().let { ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY }
        } else {
            if (canRunWithoutDelay(task)) {
                task.describe()
                task.describe()
                ExecutionDecision.EXECUTE_IMMEDIATELY
            } else {
                task.describe()
                task.describe()
                task.describe()
                ExecutionDecision.EXECUTE_LATER
            }
        }
    }


    fun createTask(input: TaskInput): Task {
        // Adds the name's hash code to the current time; a hash of 5 at time 1000 gives 1005. Two
        // tasks with the same name created in the same millisecond get the same value. This value
        // is the first argument passed to Task.
        val createTs = input.name.hashCode().toLong() + System.currentTimeMillis()


        val data = (configMapper as ScheduleConfigMapper).map(input.schedule)

        // Jobs for which createJob returns null are left out of the task.
        val chains = input.jobs.mapNotNull {
            (jobs as TaskComponentFactory).createJob(it, input.name)
        }

        val triggerFactory = triggers as TaskComponentFactory
        // The same factory builds both lists: execution triggers first, then interruption
        // triggers.
        val triggerFuns = triggerFactory.createTriggers(input.executionTriggers)
        // Execution triggers and interruption triggers are built separately and passed as two lists.
        val functionsFromDatasource = triggerFactory.createTriggers(input.interruptionTriggers)

        val k = input.dataUsageLimits

        return Task(
            createTs,
            input.name,
            input.dataEndpoint,
            triggerFuns,
            functionsFromDatasource,
            data,
            chains,
            isNetworkIntensive = input.isNetworkIntensive,
            excludedFromSdkDataUsageLimits = input.excludedFromSdkDataUsageLimits,
            dataUsageLimits = k
        )
    }

    // A stored result for this task id and name means the task has already run
    fun hasStoredResult(task: Task): Boolean {
        // When this is true, decideExecution returns DO_NOTHING.
        return (jobResults as JobResultRepository).hasResult(task.id, task.name)
    }

    companion object {
        @JvmStatic
        fun isDelayShort(task: Task): Boolean {
            val tempTaskData = task.taskData
            return (tempTaskData.initialDelayMillis < 30000L) && (tempTaskData.repeatPeriodMillis < 30000L)
        }

        @JvmStatic
        fun isEventTriggerIgnored(
            task: Task, requestedForTrigger: Boolean, triggerType: TriggerType
        ): Boolean {
            val tempTaskData = task.taskData

            // An event-based task is ignored unless the call was made for a trigger and that
            // trigger is a data-source trigger. Other schedule types are never ignored here.
            // decideExecution passes its requestedForTrigger flag as the second argument.
            return (tempTaskData.scheduleType === ScheduleType.EVENT_BASED) && (!requestedForTrigger || !triggerType.isDataSourceTrigger)
        }
    }

    /**
     * Casts the fields stored by the third constructor back to their types. The returned monitor
     * is not started, so callers must call start themselves.
     */
    fun createPhoneStateMonitor(telephonyManager: TelephonyManager): PhoneStateMonitor {
        return PhoneStateMonitor(
            dateTime,
            configMapper as PhoneStateListenerFactory,
            telephonyManager,
            jobs as DeviceSdk,
            sharedJobData as PermissionChecker,
            jobResults as PhysicalChannelConfigMapper,
            networkTraffic as ParentApplication,
            statsCollectors as CellsInfoRepository,
            networkState as Executor,
            config as ConfigRepository,
            taskStats as MainLooperPoster,
            privacy
        )
    }

    /**
     * Creates, starts and registers a monitor on first request for a subscription, all while
     * holding the map's lock, so concurrent callers get a single monitor per id. It returns null
     * when getTelephonyManagers has no entry for the id, and it tries again on the next call.
     */
    fun getMonitorForSubscription(subscriptionId: Int): PhoneStateMonitor? {
        val monitors = lock as LinkedHashMap<Int, PhoneStateMonitor>
        synchronized(monitors) {
            if (monitors[subscriptionId] == null) {

                val tempTelephonyManager =
                    (triggers as SharedRepository).getTelephonyManagers()[subscriptionId]
                if (tempTelephonyManager != null) {
                    val monitor = createPhoneStateMonitor(tempTelephonyManager)
                    monitor.start()
                    monitors[subscriptionId] = monitor
                }
            }
            return monitors[subscriptionId]
        }
    }
}
