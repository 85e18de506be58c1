/*
 * Holds twelve untyped slots that three separate jobs read under different casts: building a
 * ShapeModel from corner and edge treatments, assembling a Session with required-field checks, and
 * applying a remote configuration. applyConfig parses the JSON and appends any default task items
 * the response lacks. It caches the merged config as JSON and swaps it into the holder. When the
 * config hash changed, it then pushes the config to the config store, calls scheduleTasks and
 * persists changed priority and excluded-device lists. Each method needs the slots it reads to
 * hold the types it casts them to, or the cast throws ClassCastException.
 */
package app.config

import app.core.ConfigLog
import app.core.SdkCore
import app.corner.CornerTreatment
import app.database.ConfigStore
import app.mapper.CrossTaskDelayMapper
import app.mapper.MeasurementConfigMapper
import app.mapper.TelephonyFactory
import app.model.AppInfo
import app.model.ConfigUtils
import app.model.DeviceInfo
import app.model.Incomplete
import app.model.OsInfo
import app.model.Session
import app.evrovia.ConfigErrorResponse
import app.evrovia.ConfigHolder
import app.evrovia.ConfigMapResponse
import app.evrovia.DefaultTasks
import app.evrovia.TaskConfig
import app.evrovia.TaskItemConfig
import app.evrovia.TaskSchedulerConfig
import app.reason.TriggerReason
import app.shape.AbsoluteCornerSize
import app.shape.CornerSize
import app.shape.CutCornerTreatment
import app.shape.EdgeTreatment
import app.shape.RoundedCornerTreatment
import app.shape.ShapeModel
import sensor.TaskRepository
import app.util.Logger2
import app.util.ValueHelpers
import com.google.android.gms.internal.measurement.O1_2
import io.sentry.b1_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

class RemoteConfigManager {

    /**
     * Top-left corner treatment for buildShapeModel and the required String generator for session.
     */
    @JvmField
    var generator: Any? = null

    /**
     * Top-right corner treatment, the required String identifier for session, and in scheduleTasks
     * and applyConfig a b1_2 whose s is the current ConfigHolder and whose r is the SdkCore.
     */
    @JvmField
    var identifier: Any? = null

    /**
     * Bottom-right corner treatment and the optional String buildVersion for session.
     */
    @JvmField
    var buildVersion: Any? = null

    /**
     * Bottom-left corner treatment and the required Long startedAt for session.
     */
    @JvmField
    var startedAt: Any? = null

    /**
     * Top-left corner size, the optional Long endedAt for session, and the parser that applyConfig
     * calls on the raw JSON.
     */
    @JvmField
    var endedAt: Any? = null

    /**
     * Top-right corner size, the required Boolean crashed for session, and the TaskScheduler whose
     * lock guards reconciliation in scheduleTasks.
     */
    @JvmField
    var crashed: Any? = null

    /**
     * Bottom-right corner size, the required AppInfo for session, and the TelephonyFactory that
     * scheduleTasks uses to re-register triggers.
     */
    @JvmField
    var app: Any? = null

    /**
     * Bottom-left corner size and the optional Incomplete for session.
     */
    @JvmField
    var incomplete: Any? = null

    /**
     * Top edge, the optional DeviceInfo for session, and the TaskFactory that turns task item
     * configs into tasks.
     */
    @JvmField
    var device: Any? = null

    /**
     * Right edge, the optional OsInfo for session, and the ConfigStore that receives a changed
     * config.
     */
    @JvmField
    var os: Any? = null

    /**
     * Bottom edge, the optional event list for session, and the Logger2 holding the SDK priority
     * list and its preferences.
     */
    @JvmField
    var events: Any? = null

    /**
     * Left edge, the required Int generatorType for session, and the ValueHelpers holding the
     * excluded-device list.
     */
    @JvmField
    var generatorType: Any? = null

    constructor() {
        generator = RoundedCornerTreatment()
        identifier = RoundedCornerTreatment()
        buildVersion = RoundedCornerTreatment()
        startedAt = RoundedCornerTreatment()
        endedAt = AbsoluteCornerSize(0.0f)
        crashed = AbsoluteCornerSize(0.0f)
        app = AbsoluteCornerSize(0.0f)
        incomplete = AbsoluteCornerSize(0.0f)
        device = EdgeTreatment(0)
        os = EdgeTreatment(0)
        events = EdgeTreatment(0)
        generatorType = EdgeTreatment(0)
    }

    /**
     * Leaves every slot null, so the caller must fill the slots a later method casts.
     */
    constructor(variant: Int)

    /**
     * Copies the slots into a new ShapeModel in clockwise order starting top-left: four corner
     * treatments, then four corner sizes, then four edges.
     */
    fun buildShapeModel(): ShapeModel {
        val shapeModel = ShapeModel(0)
        shapeModel.topLeftCorner = generator as CornerTreatment?
        shapeModel.topRightCorner = identifier as CornerTreatment?
        shapeModel.bottomRightCorner = buildVersion as CornerTreatment?
        shapeModel.bottomLeftCorner = startedAt as CornerTreatment?
        shapeModel.topLeftCornerSize = endedAt as CornerSize?
        shapeModel.topRightCornerSize = crashed as CornerSize?
        shapeModel.bottomRightCornerSize = app as CornerSize?
        shapeModel.bottomLeftCornerSize = incomplete as CornerSize?
        shapeModel.topEdge = device as EdgeTreatment?
        shapeModel.rightEdge = os as EdgeTreatment?
        shapeModel.bottomEdge = events as EdgeTreatment?
        shapeModel.leftEdge = generatorType as EdgeTreatment?
        return shapeModel
    }

    /**
     * Each access checks the six required slots and builds a new Session.
     */
    val session: Session
        get() {
            // Names of missing required slots are collected with a leading space each. For
            // example, null generator and app give "Missing required properties: generator app".
            var str = ""
            if ((generator as String?) == null) {
                str = " generator"
            }
            if ((identifier as String?) == null) {
                str = "$str identifier"
            }
            if ((startedAt as Long?) == null) {
                str = "$str startedAt"
            }
            if ((crashed as Boolean?) == null) {
                str = "$str crashed"
            }
            if ((app as AppInfo?) == null) {
                str = "$str app"
            }
            if ((generatorType as Int?) == null) {
                str = "$str generatorType"
            }
            if (str.isNotEmpty()) {
                throw IllegalStateException("Missing required properties:$str")
            }
            // buildVersion, endedAt, incomplete, device, os and events may stay null.
            return Session(
                generator as String?,
                identifier as String?,
                buildVersion as String?,
                startedAt as Long?,
                endedAt as Long?,
                crashed as Boolean?,
                app as AppInfo?,
                incomplete as Incomplete?,
                device as DeviceInfo?,
                os as OsInfo?,
                events as List<*>?,
                generatorType as Int?
            )
        }

    /**
     * Rebuilds tasks from the config currently held in identifier, so applyConfig must store the
     * new config before calling this.
     */
    fun scheduleTasks() {
        val taskItems = ((identifier as b1_2).s as ConfigHolder).taskSchedulerConfig.taskItemConfigs
        val tasks = taskItems.map { (device as TaskFactory).createTask(it) }

        val scheduler = crashed as TaskScheduler
        // Loading, reconciling and merging happen under one lock, so no other holder of
        // scheduler.lock sees stored tasks half updated.
        synchronized(scheduler.lock) {
            val existingTasks = (scheduler.taskRepository as TaskRepository).loadTasks()
            scheduler.reconcile(tasks, existingTasks)

            for (task in tasks) {
                task.summary()
                // Matching is by name, and only the first stored task with that name is merged.
                val existingTask = existingTasks.firstOrNull { it.name == task.name }

                if (existingTask != null) {
                    task.summary()
                    val mergedTask = scheduler.mergeTask(task, existingTask)
                    // A matched task is merged either way, but it is scheduled only when its
                    // schedule is not manually triggered.
                    if (!task.schedule.manualTrigger) {
                        scheduler.scheduleTask(
                            mergedTask,
                            true,
                            TriggerReason.SCHEDULE_PRECONFIGURED_TASK_TRIGGER
                        )
                    }
                } else {
                    // A new task that is not manually triggered is added. A new manual task is
                    // neither added nor scheduled.
                    if (!task.schedule.manualTrigger) {
                        scheduler.addTask(task)
                        continue
                    }
                    task.summary()
                }
            }
        }

        val triggerManager = app as TelephonyFactory
        // The registry's current triggers are set again before the additions below, so the task
        // and cross-task-delay triggers are added on top of that set.
        synchronized(triggerManager.triggerRegistry()) {
            triggerManager.setTriggers(triggerManager.triggerRegistry().triggers(), true)
        }

        // Tasks are built a second time from the config repository reached through the trigger
        // manager's core, rather than from the list above.
        val configuredItems =
            (triggerManager.core.configRepository().s as ConfigHolder).taskSchedulerConfig.taskItemConfigs
        val configuredTasks = configuredItems.map { triggerManager.core.taskFactory().createTask(it) }
        synchronized(triggerManager.triggerRegistry()) {
            for (task in configuredTasks) {
                TelephonyFactory.addTriggers(triggerManager, task.startTriggers)
                TelephonyFactory.addTriggers(triggerManager, task.stopTriggers)
            }
        }

        val taskConfig = (triggerManager.core.configRepository().s as ConfigHolder).taskSchedulerConfig.taskConfig
        synchronized(triggerManager.triggerRegistry()) {
            // Each cross-task delay contributes the stored triggers of the task its taskId names.
            for (delay in taskConfig.crossTaskDelays) {
                val triggers = triggerManager.core.triggerRepository().triggersFor(delay.taskId)
                TelephonyFactory.addTriggers(triggerManager, triggers)
            }
        }
    }

    fun applyConfig(configJson: String) {
        // The parser yields either a ConfigMapResponse or a ConfigErrorResponse; any other result
        // is ignored.
        val response = (endedAt as io.sentry.internal.debugmeta.c_2).s(configJson)

        if (response is ConfigMapResponse) {
            val holder = identifier as b1_2
            // The old config is captured here, before holder.s is replaced below, so the hash
            // comparison further down still sees the previous hash.
            val currentConfig = holder.s as ConfigHolder

            // Defaults; their task items are added to the received config when missing
            val defaultMeasurementConfig = ConfigUtils.defaultMeasurementConfig()
            val defaultTasks = DefaultTasks.tasks
            val defaultSchedulerConfig = TaskSchedulerConfig(TaskConfig(), defaultTasks, true)

            val receivedConfig = response.config
            val receivedSchedulerConfig = receivedConfig.taskSchedulerConfig
            // Received items keep their order and win over defaults with the same id. For example,
            // received ids a, b and default ids b, c give a, b, c.
            val taskItems = ArrayList<TaskItemConfig>()
            taskItems.addAll(receivedSchedulerConfig.taskItemConfigs)
            for (defaultItem in defaultTasks) {
                if (taskItems.none { it.id == defaultItem.id }) {
                    taskItems.add(defaultItem)
                }
            }

            // Only the task list changes; the received taskConfig and useTelephonyCallState are
            // kept.
            val newConfig = receivedConfig.copy(
                taskSchedulerConfig = TaskSchedulerConfig(
                    receivedSchedulerConfig.taskConfig,
                    taskItems,
                    receivedSchedulerConfig.useTelephonyCallState
                )
            )
            val newResponse = ConfigMapResponse(newConfig)

            newConfig.toString()

            ConfigLog.trace()

            val sdkCore = holder.r as SdkCore
            val configMapper = sdkCore.configMapper()

            // Builds the cached JSON from the measurement config, then adds task_config, tasks and
            // use_telephony_call_state to that object.
            val updatedObj = MeasurementConfigMapper.toJson(
                configMapper.r as MeasurementConfigMapper,
                newConfig.measurementConfig
            )

            val configStore = configMapper.s as ConfigStore
            val schedulerConfig = newConfig.taskSchedulerConfig
            val delayMapperHolder = configStore.delayMapperHolder as O1_2

            // Any exception while mapping cross-task delays leaves task_config as an empty object
            // instead of aborting the update.
            val taskConfigObj = try {
                JSONObject().apply {
                    val delays = schedulerConfig.taskConfig.crossTaskDelays.map {
                        (delayMapperHolder.c as CrossTaskDelayMapper).toJson(it)
                    }
                    val delaysList = JSONArray()
                    for (delay in delays) {
                        delaysList.put(delay)
                    }
                    put("cross_task_delays", delaysList)
                }
            } catch (e: Exception) {
                Logger2.logException(e)
                JSONObject()
            }

            updatedObj.put("task_config", taskConfigObj)

            val taskMapper = configStore.taskMapper as TelephonyFactory

            // Only a JSONException falls back to an empty tasks array; other exceptions propagate
            // out of applyConfig.
            val tasksListConfig = try {
                val tasksArray = JSONArray()
                for (item in schedulerConfig.taskItemConfigs) {
                    tasksArray.put(taskMapper.taskToJson(item))
                }
                tasksArray
            } catch (e: JSONException) {
                taskMapper.core.logger()
                Logger2.logException(e)
                JSONArray()
            }

            updatedObj.put("tasks", tasksListConfig)
            updatedObj.put("use_telephony_call_state", schedulerConfig.useTelephonyCallState)

            val configObj = JSONObject().apply {
                put("lastModifiedAt", newConfig.lastModifiedAt)
                put("metaId", newConfig.metaId)
                put("config_id", newConfig.configId)
                put("config_hash", newConfig.configHash)
                put("cohort_id", newConfig.cohortId)
                put("config", updatedObj)
            }

            // The cache is shaped as content wrapping the config metadata and the config body.
            val contentObj = JSONObject().apply {
                put("content", configObj)
            }

            val cacheContent: String = contentObj.toString()

            if (cacheContent.isNotEmpty()) {
                // The holder takes the merged config only together with the cache write, and this
                // must happen before scheduleTasks reads holder.s.
                holder.s = newConfig
                sdkCore.configStore().saveConfig("sdk_config_json-back", cacheContent)
            }

            val receivedHash = receivedConfig.configHash
            // The config is treated as changed when the received hash is empty or differs from the
            // previous one. For example, "h1" against a current "h1" skips everything below, while
            // an empty hash always reapplies.
            if (receivedHash.isEmpty() || receivedHash != currentConfig.configHash) {
                val appliedConfig = newResponse.config
                // The update time is recorded under "back" only when the applied config carries a
                // hash.
                if (appliedConfig.configHash.isNotEmpty()) {
                    val currentTimeMillis = System.currentTimeMillis()
                    (holder.r as SdkCore).configStore().saveUpdateTime(currentTimeMillis, "back")
                }

                (os as ConfigStore).update(appliedConfig)

                scheduleTasks()

                val measurementConfig = appliedConfig.measurementConfig
                val newPriorityList = measurementConfig.sdkPriorityConfig.priorityList

                // getAndSet swaps the in-memory list atomically, and the preference is written
                // only when the value actually changed.
                val priorityStore = events as Logger2
                @Suppress("UNCHECKED_CAST")
                val previousPriorityList =
                    (priorityStore.sdkPriorityList as AtomicReference<String?>).getAndSet(newPriorityList)
                if (previousPriorityList != newPriorityList) {
                    ConfigUtils.putString(priorityStore.preferences(), "sdkPriorityList", newPriorityList)
                }

                val excludedDevices = measurementConfig.generalConfig.excludedDevices
                val deviceStore = generatorType as ValueHelpers
                // Excluded devices follow the same swap-then-persist rule and are stored as a JSON
                // array string.
                val previousExcludedDevices = deviceStore.excludedDevices.getAndSet(excludedDevices) as List<*>?
                if (previousExcludedDevices != excludedDevices) {
                    val excludedDevicesJson = JSONArray(excludedDevices).toString()
                    ConfigUtils.putString(deviceStore.preferences, "excludedDevices", excludedDevicesJson)
                }
            }
        } else if (response is ConfigErrorResponse) {
            ConfigLog.trace()

            // The raw JSON is appended to the logged message.
            val message = "Unable to initialise config: " + configJson
            Logger2.logError(response.exception, message)
        }
    }

    companion object {
        @JvmStatic
        fun manageExpirationAttributes(treatment: CornerTreatment?) {
            if (treatment is RoundedCornerTreatment) {
                return
            }
            if (treatment is CutCornerTreatment) {
                return
            }
        }
    }
}
