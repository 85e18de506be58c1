package app.core

import android.content.Context
import app.evrovia.ApiSecret
import app.listener.CommandListeners
import app.provider.ContentProviderDatabaseSource
import app.provider.SdkProviderUris
import datasource.RunningTasksDataSource
import device.triggers.PrivacyRepository
import datasource.TaskDataSource
import mapping.CursorMapper
import reporting.CrashReporter
import repository.AppVisibilityRepository
import repository.KeyValueRepository
import service.ServiceController
import storage.tables.JobResultsTable
import storage.tables.KeyValueTable
import storage.tables.ScheduledTasksTable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The SDK's shared services, made on first use from the application context given at start.
 */
abstract class SdkCore {

    @Volatile
    private var appContext: Context? = null

    /** The SDK's api secret once a config has been decoded; null until then. */
    @Volatile
    var apiSecret: ApiSecret? = null

    var _runningTasksDataSource: RunningTasksDataSource? = null

    val excludedDevicesPreferences: Lazy<Any> = lazy(ExcludedDevicesProvider(this, 0))

    val excludedDevicesStore: Lazy<Any> = lazy(ExcludedDevicesProvider(this, 1))

    private val scheduledTasks = ScheduledTasksTable()

    private val jobResults = JobResultsTable()

    private var taskDataSource: TaskDataSource? = null

    private val appVisibility = AppVisibilityRepository()

    private val listeners = CommandListeners()

    private val keyValues: KeyValueRepository by lazy { KeyValueRepository(dataSource(), KeyValueTable()) }

    private val privacy: PrivacyRepository by lazy { PrivacyRepository(keyValues) }

    private val controller: ServiceController by lazy { ServiceController(this as SdkServiceLocator) }

    private val commands: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "sdk-commands").apply { isDaemon = true }
    }

    fun initialise(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun context(): Context = checkNotNull(appContext) { "The SDK has not been given a context" }

    fun reportingConfig(): ApiSecret? = apiSecret

    /** The SDK's command thread: commands run one at a time, in the order they are given. */
    fun commandExecutor(): Executor = commands

    abstract fun provideCrashReporter(): CrashReporter

    fun appVisibilityRepository(): AppVisibilityRepository = appVisibility

    fun commandListeners(): CommandListeners = listeners

    fun keyValueRepository(): KeyValueRepository = keyValues

    fun privacyRepository(): PrivacyRepository = privacy

    /** Picks the command that a job's execution type asks for. */
    fun serviceController(): ServiceController = controller

    fun scheduledTasksTable(): CursorMapper = scheduledTasks

    fun jobResultsTable(): CursorMapper = jobResults

    @Synchronized
    fun dataSource(): TaskDataSource {
        val existing = taskDataSource
        if (existing != null) return existing
        val context = context()
        val source = ContentProviderDatabaseSource(
            context.contentResolver, SdkProviderUris(context), DeviceSdkInfo(0), provideCrashReporter()
        )
        taskDataSource = source
        return source
    }
}
