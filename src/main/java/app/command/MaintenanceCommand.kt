/*
 * Runs one of four maintenance routines chosen by mode: migrating a legacy database, rescheduling
 * tasks, restarting SDK components, or stopping collection and clearing user data. Any mode other
 * than 0, 1 or 2 falls through to clearing user data, so mode 3 and unknown values behave alike.
 * Migration ends by running InitialiseSdkCommand when consent is given and an API key is stored,
 * and both migration and reset end by scheduling the next background job. All state is reached
 * through the service locator, and several stores are locked on their own objects while they are
 * changed.
 */
package app.command

import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import app.common.SdkHelper
import app.config.SdkConfig
import app.core.SdkCore as BaseServiceLocator
import app.core.SdkServiceLocator
import app.datasource.DataSource
import app.datasource.DataSourceStopTask
import app.device.ConnectionStateReceiver
import app.jobs.scheduling.Command
import app.receiver.ReceiverEntry
import app.tasks.TaskStore
import app.trigger.type.TriggerReason
import app.config.ConfigRepository
import looper.MainLooperPoster
import repository.KeyValueRepository

public class MaintenanceCommand(
    public val serviceLocator: SdkServiceLocator,
    public val mode: Int,
) : Command {

    override fun run() {
        when (mode) {
            MIGRATE_LEGACY_DB_COMMAND_MODE -> migrateLegacyDatabase()
            RESCHEDULE_TASKS_COMMAND_MODE -> rescheduleTasks()
            RESET_SDK_STATE_COMMAND_MODE -> resetSdkState()
            else -> clearUserData()
        }
    }

    /**
     * Migration happens at most once per key-value store: the done flag is written after the copy
     * attempt even when that attempt threw SQLiteException, so later runs skip the copy.
     */
    private fun migrateLegacyDatabase() {
        val s0 = serviceLocator
        // Unsupported devices skip both the migration and the initialisation at the end.
        if (!s0.deviceSdk().isSupported) return
        val legacyDatabaseMigrator = s0.databaseMigrator()
        val context = s0.context()
        val legacyDatabaseHelper = legacyDatabaseMigrator.legacyDatabaseHelper as SQLiteOpenHelper
        val databasePath = context.getDatabasePath(legacyDatabaseHelper.databaseName)
        val exists = databasePath.exists()
        // A copy only happens when the legacy database file exists on disk and its name is not the
        // one excluded here.
        if (exists && legacyDatabaseHelper.databaseName != "raltatia-database") {
            val keyValueRepository = legacyDatabaseMigrator.keyValueRepository as KeyValueRepository
            if (!keyValueRepository.getBoolean("is_legacy_migration_done")) {
                val sdkPreferences = legacyDatabaseMigrator.contents as SdkHelper
                val sdkId = sdkPreferences.getSdkId()
                // A different stored id is replaced, and that former id is dropped from the
                // comma-joined id list; for example, stored id A with list [A, B] leaves the list
                // "B".
                if (sdkId != "16") {
                    // Keep the ids of the other SDK instances in the app
                    val otherSdkIds = sdkPreferences.getSdkIdListInTheApp()?.filter { it != sdkId }
                    sdkPreferences.setSdkId("16")
                    if (otherSdkIds != null) {
                        sdkPreferences.setSdkIdListInTheApp(otherSdkIds.toMutableList().joinToString(","))
                    }
                }
                try {
                    legacyDatabaseMigrator.migrateLegacyTasks()
                    legacyDatabaseMigrator.migrateLegacyKeyValues()
                } catch (e: SQLiteException) {
                }
                synchronized(keyValueRepository.dataSource) {
                    keyValueRepository.putString("is_legacy_migration_done", true.toString())
                }

                // The legacy database is no longer needed once migrated
                val legacyHelper = s0.legacyDatabaseHelper()
                // Errors from closing or deleting are ignored, so the config load and job
                // scheduling below still run.
                try {
                    legacyHelper.close()
                    context.deleteDatabase(legacyHelper.databaseName)
                } catch (e: Exception) {
                }
                s0.configRepository().loadConfig()
                val backgroundJobScheduler = s0.backgroundJobScheduler()
                val jobState = backgroundJobScheduler.jobState as ConfigRepository
                // When no config has been received yet, -1 is stored under "back" before the next
                // job is scheduled.
                if (!jobState.hasReceivedConfig()) {
                    (s0 as BaseServiceLocator).keyValueRepository().putLong(-1L, "back")
                }
                backgroundJobScheduler.scheduleNext()
            }
        }

        // Runs whether or not a migration took place, as long as the device is supported.
        val apiKeyRepository = s0.apiKeyRepository()
        val consentGiven = s0.privacyRepository().isConsentGiven()
        val apiKey = apiKeyRepository.getApiKey()
        if (consentGiven && apiKey != null) {
            InitialiseSdkCommand(s0, apiKey).run()
        }
    }

    /**
     * Reloads config, requests a location update, re-registers receivers, starts every data
     * source, resumes visibility tracking on the main thread, passes the freshly loaded config to
     * the config observer, and then schedules the next job.
     */
    private fun resetSdkState() {
        val s0 = serviceLocator
        val config: SdkConfig = s0.configRepository().loadConfig()
        s0.locationRepository().requestLocationUpdate()

        val receiverRegistry = s0.receiverRegistry()
        synchronized(receiverRegistry.store) {
            for (entry in receiverRegistry.contents as List<ReceiverEntry>) {
                // Entries that need API 23 or above are registered only on such devices; all other
                // entries are always registered.
                if (entry.minSdkVersion >= 23) {
                    if (SdkServiceLocator.deviceSdk().isApi23OrAbove()) {
                        receiverRegistry.register(entry.receiver)
                    }
                    continue
                }
                receiverRegistry.register(entry.receiver)
            }
        }

        for (source in (s0.dataSources().sources as LinkedHashMap<*, DataSource>).values) {
            source.start()
        }
        // The app's visibility is followed again, on the main thread.
        MainLooperPoster().post { s0.lifecycleObserverAction(0).invoke() }
        s0.configObserver().onConfigChanged(config)

        val backgroundJobScheduler = s0.backgroundJobScheduler()
        val jobState = backgroundJobScheduler.jobState as ConfigRepository
        if (!jobState.hasReceivedConfig()) {
            (s0 as BaseServiceLocator).keyValueRepository().putLong(-1L, "back")
        }
        backgroundJobScheduler.scheduleNext()
    }

    private fun rescheduleTasks() {
        val taskItemConfigChain = serviceLocator.taskScheduler()
        // Rescheduling is tagged with the reschedule-command trigger reason.
        taskItemConfigChain.rescheduleTasks(TriggerReason.RESCHEDULE_TASK_COMMAND_TRIGGER)
    }

    /**
     * Undoes what resetSdkState sets up: it stops and removes tasks, empties running and finished
     * task records, resets task state, unregisters receivers and the connection receiver, stops
     * visibility tracking, and stops data sources.
     */
    private fun clearUserData() {
        val locationRepository = serviceLocator.locationRepository()
        try {
            locationRepository.lastLocationStore.deleteKey("key_last_location")
        } catch (e: Exception) {
        }

        val s0 = serviceLocator
        val taskItemConfigChain = s0.taskScheduler()

        // stop and drop all scheduled tasks
        taskItemConfigChain.stopTasks(true)
        // After stopTasks, each stored task is both cancelled and removed from the job scheduler.
        for (task in (taskItemConfigChain.taskStore as TaskStore).getTasks()) {
            taskItemConfigChain.jobScheduler.cancel(task)
            taskItemConfigChain.jobScheduler.remove(task)
        }
        val runningTasks = taskItemConfigChain.runningTasks
        synchronized(runningTasks.values) {
            runningTasks.values.clear()
        }
        val finishedTasks = taskItemConfigChain.finishedTasks
        synchronized(finishedTasks.completedTasks) {
            finishedTasks.completedTasks.clear()
        }
        val taskStateHelper = taskItemConfigChain.taskStateHelper
        synchronized(taskStateHelper.currentState()) {
            taskStateHelper.setState(taskStateHelper.currentState().reset(), true)
        }

        val receiverRegistry = s0.receiverRegistry()
        synchronized(receiverRegistry.store) {
            for (entry in receiverRegistry.contents as List<ReceiverEntry>) {
                receiverRegistry.unregister(entry.receiver)
            }
        }

        // Detaches the connection receiver from its callbacks, its listener registration and its
        // data source, then marks it unregistered.
        val connectionReceiver = s0.networkMonitor() as ConnectionStateReceiver
        val callbacks = connectionReceiver.callbacks
        callbacks.unregisterCallback(connectionReceiver)
        callbacks.unregisterListener(connectionReceiver)
        val dataSource = connectionReceiver.dataSource
        if (dataSource != null) {
            synchronized(dataSource.listeners) {
                dataSource.listeners.remove(connectionReceiver)
            }
        }
        connectionReceiver.dataSource?.detach(connectionReceiver)
        connectionReceiver.isRegistered = false

        // The app's visibility is no longer followed.
        MainLooperPoster().post { s0.lifecycleObserverAction(1).invoke() }

        // Delete the user's registration key
        s0.keyValueRepository().deleteKey("registration_key")

        // Each source is stopped on its own executor, so this method can return before the sources
        // finish stopping, whereas resetSdkState starts them directly.
        for (source in (s0.dataSources().sources as LinkedHashMap<*, DataSource>).values) {
            source.executor.execute(DataSourceStopTask(true, source))
        }
    }

    public companion object {
        public const val MIGRATE_LEGACY_DB_COMMAND_MODE: Int = 0
        public const val RESCHEDULE_TASKS_COMMAND_MODE: Int = 1
        public const val RESET_SDK_STATE_COMMAND_MODE: Int = 2

        /**
         * Mode 3 is not matched in run; it reaches clearUserData through the else branch.
         */
        public const val CLEAR_USER_DATA_COMMAND_MODE: Int = 3
    }
}
