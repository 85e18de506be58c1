/*
 * Acts as the SDK's locator: one shared instance, plus companion fields that cache collaborators
 * so each provide call after the first returns the same object. provideActiveTasksRepository
 * assembles the repository from cached mappers, the running tasks source and the core's tables.
 * provideCrashReporter builds the reporter from the context, the reporting settings and the
 * excluded-devices store.
 */
package app.core

import androidx.lifecycle.ProcessLifecycleOwner
import app.jobs.scheduling.LifecycleObserverAction
import com.raltatia.sdk.domain.ApplicationLifecycleListener
import datasource.RunningTasksDataSource
import jobs.JobResultMapper
import loader.ConfigLoader
import reporting.CrashReporter
import reporting.ExcludedDevicesStore
import repository.ActiveTasksRepository
import repository.TaskInfoMapper
import tables.TaskTableRowMapper

class SdkServiceLocator : SdkCore() {
    /** Tells the SDK as the app is shown and hidden; followed from the SDK's start until its stop. */
    private val lifecycleListener = ApplicationLifecycleListener(this)

    /** Adds (index 0) or removes (1) the listener on the app's lifecycle; on the main thread. */
    fun lifecycleObserverAction(index: Int) =
        LifecycleObserverAction(ProcessLifecycleOwner.get() as ProcessLifecycleOwner, lifecycleListener, index)

    companion object {
        val instance = SdkServiceLocator()

        // These stay null until the first provide call fills them; because they live in the
        // companion, every instance of this class shares them.
        var configLoader: ConfigLoader? = null
        var taskInfoMapper: TaskInfoMapper? = null
        var taskTableRowInfoMapper: TaskTableRowMapper? = null
        var jobResultTaskInfoMapper: JobResultMapper? = null
        var activeTasksRepository: ActiveTasksRepository? = null
        var crashReporter: CrashReporter? = null

        // Forwards to the shared instance, so callers need no reference to it.
        fun deviceSdk(): DeviceSdkInfo = instance.deviceSdk()
    }

    /**
     * Builds the repository on the first call only; later calls return the cached one even if the
     * mapper fields have since been replaced.
     */
    fun provideActiveTasksRepository(): ActiveTasksRepository {
        if (activeTasksRepository == null) {
            val eventsDataSource = dataSource()

            // Each mapper is reused if already cached, or else created and cached, so other
            // readers of these fields share the same object.
            if (taskInfoMapper == null) {
                taskInfoMapper = TaskInfoMapper()
            }
            val taskMapper: TaskInfoMapper = taskInfoMapper!!

            if (taskTableRowInfoMapper == null) {
                taskTableRowInfoMapper = TaskTableRowMapper()
            }
            val taskTableRawMapper: TaskTableRowMapper = taskTableRowInfoMapper!!

            if (jobResultTaskInfoMapper == null) {
                jobResultTaskInfoMapper = JobResultMapper()
            }
            val jobResultMapper: JobResultMapper = jobResultTaskInfoMapper!!

            if (_runningTasksDataSource == null) {
                _runningTasksDataSource = RunningTasksDataSource()
            }

            val runningTasksDataSource: RunningTasksDataSource = _runningTasksDataSource!!
            val scheduledTasksTable = scheduledTasksTable()
            val jobResultsTable = jobResultsTable()
            val repository = ActiveTasksRepository()

            repository.dataSource = eventsDataSource
            repository.taskMapper = taskMapper
            repository.taskTableRawMapper = taskTableRawMapper
            repository.jobResultMapper = jobResultMapper
            repository.runningTasksDataSource = runningTasksDataSource
            repository.scheduledTasksTable = scheduledTasksTable
            repository.jobResultsTable = jobResultsTable

            // Cached only after all seven fields are assigned.
            activeTasksRepository = repository
        }

        return activeTasksRepository!!
    }

    /**
     * Synchronized so that concurrent first calls on this instance build just one reporter.
     */
    @Synchronized
    override fun provideCrashReporter(): CrashReporter {
        if (crashReporter == null) {
            crashReporter = CrashReporter(
                context(),
                reportingConfig(),
                excludedDevicesStore.value as ExcludedDevicesStore
            )
        }
        return crashReporter!!
    }

}
