package sdkcore

import app.config.DataUsageLimits
import app.config.SdkConfig
import app.core.SdkCore
import app.core.TrafficStatTagger
import app.evrovia.DefaultTasks
import app.evrovia.TaskConfig
import app.evrovia.TaskItemConfig
import app.evrovia.TaskSchedulerConfig
import app.filter.ScopeDefaults
import app.filter.ScopeLookup
import app.speedtest.config.ConfigJsonMapper
import download.HttpDownloader
import jsonutils.getIntOrNull
import jsonutils.getLongOrNull
import jsonutils.toItemList
import org.json.JSONException
import org.json.JSONObject
import reporting.CrashReporter
import sdkconfig.ScheduleConfig
import java.io.IOException

/**
 * Fetches the SDK's config from its config endpoint and applies it: the received config, with the
 * default task items it lacks, becomes the config in force, and the stored tasks follow its task
 * items. The endpoint comes with the SDK's API config, which the encoded key does not give here;
 * the system property sdk.config.url sets it. With none set, or a config that can't be fetched or
 * parsed, the config in force stays.
 */
class ConfigUpdater(private val core: SdkCore) {
    /**
     * Lazy, so the crash reporter is fetched from core only when a config is first mapped.
     */
    private val measurementConfigMapper by lazy { ConfigJsonMapper(core.provideCrashReporter(), 14) }

    fun update() {
        val url = System.getProperty(URL_PROPERTY) ?: return
        val configJson = try {
            // Read as UTF-8. Only IOException is caught, so other failures propagate to the
            // caller.
            HttpDownloader(TrafficStatTagger()).readResponse(HttpDownloader.openConnection(url, HashMap())).toString("UTF-8")
        } catch (e: IOException) {
            // logException returns Unit, which ends update without touching the config in force.
            return CrashReporter.logException(e, "Unable to fetch config from $url")
        }
        applyConfig(configJson)
    }

    fun applyConfig(configJson: String) {
        val receivedConfig = parseConfig(configJson) ?: return
        val holder = core.configRepository()
        // Read before it is replaced, so the hash comparison below sees the previous config.
        val currentConfig = holder.loadConfig()

        // Defaults; their task items are added to the received config when missing
        val defaultTasks = DefaultTasks.tasks

        val receivedSchedulerConfig = receivedConfig.taskSchedulerConfig
        val taskItems = ArrayList<TaskItemConfig>()
        // Received items keep their order; missing defaults follow in DefaultTasks order.
        taskItems.addAll(receivedSchedulerConfig.taskItemConfigs)
        // Default task items are appended only when no received item has the same name, so
        // received items win.
        for (defaultItem in defaultTasks) {
            // The name match is exact and case-sensitive. A received item with the same name
            // replaces the default whole, not field by field.
            if (taskItems.none { it.name == defaultItem.name }) {
                taskItems.add(defaultItem)
            }
        }

        // Only the scheduler config is swapped; every other received field is kept as parsed.
        val newConfig = receivedConfig.copy(
            taskSchedulerConfig = TaskSchedulerConfig(
                receivedSchedulerConfig.taskConfig,
                taskItems,
                receivedSchedulerConfig.useTelephonyCallState
            )
        )
        // This is replaced even when the hash is unchanged, so added defaults always reach the
        // config in force.
        holder.currentConfig = newConfig

        // Compared with the config read before the update, not with newConfig.
        val receivedHash = receivedConfig.configHash
        // Applying work runs when the received hash is empty or differs from the current one,
        // so an empty hash always reapplies.
        if (receivedHash.isEmpty() || receivedHash != currentConfig.configHash) {
            // Runs after the store update so scheduling reads the new task items.
            scheduleTasks()
        }
    }

    /**
     * A stored task that the config in force no longer holds is removed; one that it holds takes
     * the config's triggers and jobs, keeping its id and state; a new one is stored, and the
     * triggers of every kept task are followed.
     */
    fun scheduleTasks() {
        // Builds tasks from the task items held in the current config before the scheduler lock is
        // taken.
        val config = core.configRepository().loadConfig()
        val tasks = config.taskSchedulerConfig.taskItemConfigs.map { core.taskFactory().createTask(it) }

        val scheduler = core.taskScheduler()
        val taskRepository = core.taskRepository()
        // Loading, reconciling and merging run under the scheduler lock, so stored tasks cannot
        // change between these steps.
        synchronized(scheduler.lock) {
            val existingTasks = taskRepository.getAllTasks()
            // Deletion goes by name alone, so a renamed item loses the old task's id and state.
            existingTasks.filter { stored -> tasks.none { it.name == stored.name } }.forEach { taskRepository.deleteTaskByName(it) }

            for (task in tasks) {
                // Items with no stored task of that name are skipped in this loop.
                val existingTask = existingTasks.firstOrNull { it.name == task.name } ?: continue
                // The stored id and state are kept, so the new config does not reset a running or
                // stopped task.
                taskRepository.updateTaskIfExists(task.copy(id = existingTask.id, state = existingTask.state), task.schedule.isManualExecution)
            }
            // Called inside the lock after deletions and updates, so it sees the reconciled store.
            scheduler.onConfigChanged(config)
        }
    }

    /**
     * A blank string gives no config without parsing. Any exception from the JSON, a missing key
     * or a mapper is logged with the config text, and gives no config. config_hash is required.
     */
    fun parseConfig(configStr: String): SdkConfig? {
        try {
            if (configStr.isBlank()) {
                throw IllegalArgumentException("Cannot construct config from blank string")
            }
            // The config sits under content.config, and content also carries config_hash.
            val contentJson: JSONObject = JSONObject(configStr).getJSONObject("content")

            val configConstants: JSONObject = contentJson.getJSONObject("config")

            // These defaults seed the mapper, so keys the received config omits take these values.
            val schedulerConfig = TaskSchedulerConfig(TaskConfig(), DefaultTasks.tasks, true)

            val defaultMeasurementConfig = SdkConfig(schedulerConfig)

            val measurementConfig =
                measurementConfigMapper.map(configConstants, defaultMeasurementConfig, true)

            // The fallback per-task limit is zero kilobytes over zero days, with the default
            // scope.
            val dataUsageLimits = DataUsageLimits(0L, 0L, ScopeDefaults.defaultScope)

            // A task's config overrides are read over the settings its jobs would otherwise run with.
            val tasks = parseTaskSchedulerConfig(configConstants, schedulerConfig,
                measurementConfig.defaultJobConfig ?: measurementConfig, dataUsageLimits)

            // The hash is read last, so a missing config_hash throws away all the parsing done
            // above.
            return measurementConfig.copy(taskSchedulerConfig = tasks, configHash = contentJson.getString("config_hash"))
        } catch (e: Exception) {
            // The raw config text is included in the logged error message.
            val message = "Unable to initialise config: " + configStr
            CrashReporter.logException(e, message)
            // applyConfig returns early on null, leaving the config in force.
            return null
        }
    }

    /**
     * Parses the config's tasks, using the fallback values for missing parts.
     */
    @Throws(JSONException::class)
    fun parseTaskSchedulerConfig(
        backendConfigJson: JSONObject,
        fallbackConfig: TaskSchedulerConfig,
        defaultMeasurementConfig: SdkConfig,
        defaultDataUsageLimits: DataUsageLimits
    ): TaskSchedulerConfig {
        // A missing "tasks" array is reported, but parsing continues and the fallback tasks are
        // kept.
        val isBackendJsonValid = backendConfigJson.optJSONArray("tasks") != null
        if (!isBackendJsonValid) {
            // An indent of 4 keeps the whole config readable in the report, however large it is.
            val configString = backendConfigJson.toString(4)
            val message = "JSONObject is missing mandatory data: $configString"
            CrashReporter.reportMessage(message)
        }

        val tasksJson = backendConfigJson.optJSONArray("tasks")
        var taskFactories = fallbackConfig.taskItemConfigs
        if (tasksJson != null) {
            try {
                val parsedTasks = ArrayList<TaskItemConfig>()
                for (index in 0 until tasksJson.length()) {
                    val taskJson = tasksJson.getJSONObject(index)
                    val task = parseTaskItem(taskJson, defaultMeasurementConfig, defaultDataUsageLimits)
                    // Tasks the mapper returns as null are dropped. A JSONException in any task
                    // discards all parsed tasks and keeps the fallback tasks.
                    if (task != null) {
                        parsedTasks.add(task)
                    }
                }
                // An array whose tasks all have empty jobs yields an empty list, not the fallback.
                taskFactories = parsedTasks
            } catch (e: JSONException) {
                // Only JSONException is caught here. Other exceptions reach parseConfig, which
                // then gives no config.
                CrashReporter.reportException(e)
            }
        }
        // Falls back to the fallback's flag when the key is missing.
        val callStateConfig =
            (backendConfigJson.optBoolean("use_telephony_call_state", fallbackConfig.useTelephonyCallState))

        // A fresh TaskConfig replaces the fallback's; only the items and the call-state flag carry
        // over.
        return TaskSchedulerConfig(TaskConfig(), taskFactories, callStateConfig)
    }

    /**
     * Returns null when jobs is empty. jobs, schedule, name, execution_triggers and
     * interruption_triggers are read with get methods, which throw JSONException when a key is
     * missing or has the wrong type. The other keys have defaults.
     */
    fun parseTaskItem(jsonObject: JSONObject, fallbackSdkConfig: SdkConfig, fallbackDataUsageLimits: DataUsageLimits): TaskItemConfig? {
        var dataUsageLimit = fallbackDataUsageLimits
        // A missing jobs key throws, while an empty array only skips this task.
        val jobs = jsonObject.getJSONArray("jobs").toItemList<String>()
        if (jobs.isEmpty()) return null

        val scheduleJson = jsonObject.getJSONObject("schedule")
        val schedule = try {
            // Positional: the spacing delay comes last, after the schedule type. Defaults for
            // absent keys are 0 ms for the delays and period, a repeat count of -1, no manual
            // execution, consent required, and ROLLING_WINDOW.
            ScheduleConfig(
                scheduleJson.optLong("initial_delay_in_ms", 0L),
                scheduleJson.optLong("repeat_period_in_ms", 0L),
                scheduleJson.optInt("repeat_count", -1),
                scheduleJson.optBoolean("manual_execution", false),
                scheduleJson.optBoolean("consent_required", true),
                scheduleJson.optString("schedule_type", "ROLLING_WINDOW"),
                scheduleJson.optLong("spacing_delay_in_ms", 0L)
            )
        } catch (e: JSONException) {
            CrashReporter.reportException(e)
            // This mirrors the per-key defaults above; keep the two in step.
            ScheduleConfig(0L, 0L, -1, false, true, "ROLLING_WINDOW", 0L)
        }

        val name = jsonObject.getString("name")
        // An empty string when absent; the endpoint is not checked here.
        val dataEndpoint = jsonObject.optString("data_endpoint", "")
        val executionTriggers = jsonObject.getJSONArray("execution_triggers").toItemList<String>()
        val interruptionTriggers = jsonObject.getJSONArray("interruption_triggers").toItemList<String>()
        val isNetworkIntensive = jsonObject.optBoolean("is_network_intensive", false)
        val useCrossTaskDelay = jsonObject.optBoolean("use_cross_task_delay", false)
        // An empty string when absent.
        val rescheduleOnFailFromThisTaskOnwards = jsonObject.optString(
            "reschedule_on_fail_from_this_task_onwards",
            ""
        )

        // Each limit field falls back on its own. For example, {"kilobytes": 500} with fallback
        // days 30 gives 500 kilobytes over 30 days and the fallback app status mode.
        try {
            val dataUsageLimitJson = jsonObject.getJSONObject("data_usage_limits")
            val kilobytes = dataUsageLimitJson.getLongOrNull("kilobytes")
            val limitKilobytes = kilobytes ?: fallbackDataUsageLimits.kilobytes
            val days = dataUsageLimitJson.getLongOrNull("days")
            val limitDays = days ?: fallbackDataUsageLimits.days
            val appStatusModeValue = dataUsageLimitJson.getIntOrNull("app_status_mode")
            val appStatusMode = if (appStatusModeValue != null) {
                // Once the key is present, ScopeLookup.fromValue decides the mode; the fallback
                // mode is used only when the key is absent.
                ScopeLookup.fromValue(appStatusModeValue)
            } else {
                fallbackDataUsageLimits.appStatusMode
            }
            dataUsageLimit = DataUsageLimits(limitKilobytes, limitDays, appStatusMode)
        } catch (e: JSONException) {
            // Missing or malformed limits keep the fallback limits.
        }

        // Only parse and map the config overrides if they are set
        val configOverrides = jsonObject.optJSONObject("config_overrides")
        val sdkConfig = if (configOverrides == null) {
            null
        } else {
            // Overrides are resolved against fallbackSdkConfig.
            measurementConfigMapper.map(configOverrides, fallbackSdkConfig, false)
        }

        // Defaults to false, so the task counts toward the SDK's data usage limits unless this is
        // set.
        val excludeFromSdkLimits = jsonObject.optBoolean("excluded_from_sdk_data_usage_limits", false)
        // A missing cross_task_delay_groups array gives an empty list.
        val crossTaskDelayGroups = jsonObject.optJSONArray("cross_task_delay_groups")?.toItemList<Any>() ?: emptyList()
        // An absent priority reads as 0.
        val priority = jsonObject.optInt("priority")
        // optString returns an empty string for an absent key, which becomes null here.
        val wifiSsidRegex = jsonObject.optString("wifi_ssid_regex").takeIf { it.isNotEmpty() }

        // The arguments are positional and several share a type, so a swapped pair still compiles.
        // The order must match TaskItemConfig's constructor.
        return TaskItemConfig(
            name, dataEndpoint, schedule, jobs, executionTriggers, interruptionTriggers, isNetworkIntensive,
            useCrossTaskDelay, rescheduleOnFailFromThisTaskOnwards, sdkConfig, dataUsageLimit,
            excludeFromSdkLimits, crossTaskDelayGroups, priority, wifiSsidRegex
        )
    }

    companion object {
        const val URL_PROPERTY = "sdk.config.url"
    }
}
