package app.core

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteOpenHelper
import android.media.AudioManager
import app.common.SdkHelper
import app.config.ApiKeyRepository
import app.config.BackgroundJobScheduler
import app.config.TaskStateHelper
import app.datasource.DataSource
import app.datasource.DataSources
import app.device.ConnectionStateReceiver
import app.provider.SdkDatabaseHelper
import app.receiver.ReceiverEntry
import app.receiver.ReceiverRegistry
import app.receiver.TriggerReceiver
import channel.PhysicalChannelConfigMapper
import device.ParentApplication
import device.triggers.AudioStateTrigger
import device.triggers.DeviceTrigger
import device.triggers.MultiKindTrigger
import device.triggers.PowerBatteryTrigger
import looper.MainLooperPoster
import permissions.PermissionChecker
import phonestate.PhoneStateListenerFactory
import telephony.CellInfoMonitor
import telephony.CellInfoRegistry
import telephony.PhoneStateDataSource
import android.net.wifi.WifiManager
import android.os.Handler
import android.telephony.TelephonyManager
import android.os.Process
import android.content.BroadcastReceiver
import repository.AppVisibilityListener
import android.os.Looper
import app.config.BackgroundTaskScheduler
import app.config.ConfigRepository
import app.config.TaskScheduleDecider
import app.handlers.JobResultRepository
import app.settings.DataUsageLimitsChecker
import app.evrovia.ApiSecret
import app.listener.CommandListeners
import app.provider.ContentProviderDatabaseSource
import app.provider.SdkProviderUris
import datasource.NetworkCallbackTriggerDataSource
import datasource.RunningTasksDataSource
import datausage.SdkDataUsageLimitsMapper
import datausage.TrafficStatsReader
import datetime.DateTimeRepository
import dependency.DependenciesChecker
import device.triggers.CompletedTasksRepository
import device.triggers.LocationRepository
import device.triggers.NetworkConnectionTrigger
import device.triggers.NetworkStateRepository
import factory.TaskComponentFactory
import factory.TaskRowMapper
import mapper.ScheduleConfigMapper
import mechanism.ScheduleMechanisms
import networkstats.TaskNetworkStatsCollectorFactory
import process.SdkProcessChecker
import sensor.ConnectionRepository
import sensor.ScheduledTaskRepository
import sensor.TaskUsageCalculator
import shared.SharedRepository
import storage.tables.TaskStatsTable
import taskstats.TaskStatsRepository
import traffic.NetworkTrafficRepository
import triggercheck.TriggerChecker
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

    /**
     * Volatile because context() and the visibility listener read it without the lock that
     * initialise holds.
     */
    @Volatile
    private var appContext: Context? = null

    /** The SDK's api secret once a config has been decoded; null until then. */
    @Volatile
    var apiSecret: ApiSecret? = null

    var _runningTasksDataSource: RunningTasksDataSource? = null

    /**
     * Built once, on first access, under lazy's default synchronisation.
     */
    val excludedDevicesPreferences: Lazy<Any> = lazy(ExcludedDevicesProvider(this, 0))

    val excludedDevicesStore: Lazy<Any> = lazy(ExcludedDevicesProvider(this, 1))

    private val scheduledTasks = ScheduledTasksTable()

    private val jobResults = JobResultsTable()

    /**
     * Made on the first dataSource() call. initialise never clears it, so it keeps the content
     * resolver of the context it was first made with.
     */
    private var taskDataSource: TaskDataSource? = null

    private val appVisibility = AppVisibilityRepository()

    private val listeners = CommandListeners()

    /**
     * Needs dataSource() and so a context: first use before initialise throws from context().
     */
    private val keyValues: KeyValueRepository by lazy { KeyValueRepository(dataSource(), KeyValueTable()) }

    private val privacy: PrivacyRepository by lazy { PrivacyRepository(keyValues) }

    /**
     * The cast needs the concrete core to be an SdkServiceLocator, or first use throws
     * ClassCastException.
     */
    private val controller: ServiceController by lazy { ServiceController(this as SdkServiceLocator) }

    /**
     * One daemon thread, so commands run in submission order and never keep the process alive.
     */
    private val commands: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "sdk-commands").apply { isDaemon = true }
    }

    /**
     * Kept apart from the command thread so that a long task run does not hold up commands.
     */
    private val tasks: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "sdk-task").apply { isDaemon = true }
    }

    private val configs = ConfigRepository()

    /** The scheduling services, bound to the context they were made with. */
    private var scheduling: Scheduling? = null

    /**
     * Added before any context exists. The appContext check keeps a visibility change before
     * initialise from building scheduling(), which would throw.
     */
    init {
        // The system moves the app between standby buckets as it is shown and hidden.
        appVisibility.listeners.add(object : AppVisibilityListener {
            override fun onAppVisibilityChanged() {
                if (appContext != null) appBucketTrigger().onTriggerStateChanged()
            }
        })
    }

    /** A new application context (a new process start) gets new scheduling services. */
    @Synchronized
    fun initialise(context: Context) {
        // Falls back to the given context when it has no application context.
        val app = context.applicationContext ?: context
        // An identity check: the same application context keeps its scheduling parts. A different
        // one drops them, so they are rebuilt with the new context on next use.
        if (appContext !== app) scheduling = null
        appContext = app
    }

    /**
     * Synchronized so that two threads cannot build two sets of parts. Throws if initialise has
     * not run.
     */
    @Synchronized
    private fun scheduling(): Scheduling = scheduling ?: Scheduling(this, context()).also { scheduling = it }

    /** The SDK config in force. */
    fun configRepository(): ConfigRepository = configs

    fun networkStateRepository(): NetworkStateRepository = scheduling().networkState

    /** The data source of the cellular connected/disconnected triggers. */
    fun cellularConnectedTrigger(): NetworkConnectionTrigger = scheduling().cellularConnected

    /** The data source of the Wi-Fi connected/disconnected triggers. */
    fun wifiConnectedTrigger(): NetworkConnectionTrigger = scheduling().wifiConnected

    fun taskRepository(): ScheduledTaskRepository = scheduling().taskRepository

    /** Makes tasks from task items (TaskScheduleDecider's task factory role). */
    fun taskFactory(): TaskScheduleDecider = scheduling().taskFactory

    fun taskScheduleDecider(): TaskScheduleDecider = scheduling().decider

    fun taskScheduler(): BackgroundTaskScheduler = scheduling().scheduler

    fun jobResultRepository(): JobResultRepository = scheduling().jobResults

    /** The recorded data usage of the tasks' runs. */
    fun taskStatsRepository(): TaskStatsRepository = scheduling().taskStats

    /** What a task's run takes to measure its data usage. */
    fun taskNetworkStatsCollectorFactory(): TaskNetworkStatsCollectorFactory = scheduling().statsCollectors

    /** The thread the SDK's task runs take, one run at a time. */
    fun taskExecutor(): Executor = tasks

    /** The scheduler takes each new config in force. */
    fun configObserver(): BackgroundTaskScheduler = scheduling().scheduler

    /** The data source of the power connected/disconnected triggers. */
    fun powerStateTrigger(): PowerBatteryTrigger = scheduling().powerState

    /** The data source of the call audio triggers. */
    fun audioStateTrigger(): AudioStateTrigger = scheduling().audioState

    /** The data source of the battery low/ok triggers. */
    fun batteryStateTrigger(): PowerBatteryTrigger = scheduling().batteryState

    /** The data source of the cell triggers (GSM, LTE, NR, CDMA, WCDMA cell). */
    fun cellTrigger(): MultiKindTrigger = scheduling().cellTrigger

    /** The data source of the network connected/disconnected triggers. */
    fun networkConnectedTrigger(): NetworkCallbackTriggerDataSource = scheduling().networkConnected

    /** The data source of the Wi-Fi on/off triggers. */
    fun wifiOnOffTrigger(): MultiKindTrigger = scheduling().wifiOnOff

    /** The data source of the app standby bucket triggers. */
    fun appBucketTrigger(): MultiKindTrigger = scheduling().appBucket

    /** The data sources of the device boot, device shutdown and Wi-Fi scan triggers. */
    fun deviceBootTrigger(): DeviceTrigger = scheduling().deviceBoot

    fun deviceShutdownTrigger(): DeviceTrigger = scheduling().deviceShutdown

    fun wifiScanTrigger(): DeviceTrigger = scheduling().wifiScan

    fun receiverRegistry(): ReceiverRegistry = scheduling().receivers

    fun dataSources(): DataSources = scheduling().dataSources

    fun networkMonitor(): ConnectionStateReceiver = scheduling().networkMonitor

    fun locationRepository(): LocationRepository = scheduling().location

    fun backgroundJobScheduler(): BackgroundJobScheduler = scheduling().backgroundJobs

    fun deviceSdk(): DeviceSdkInfo = DeviceSdkInfo(0)

    /**
     * A new repository on each call, over the shared key-value repository.
     */
    fun apiKeyRepository(): ApiKeyRepository = ApiKeyRepository(keyValueRepository())

    /** The database an earlier SDK kept its tasks in; this build knows only its own. */
    fun legacyDatabaseHelper(): SQLiteOpenHelper = SdkDatabaseHelper(context())

    /**
     * Built fresh on each call with a new legacy helper. The scheduled tasks mapper is the shared
     * one; the key-value mapper is new.
     */
    fun databaseMigrator(): LegacyDatabaseMigrator = LegacyDatabaseMigrator(
        legacyDatabaseHelper(), keyValueRepository(), SdkHelper(context()), dataSource(), scheduledTasksTable(),
        KeyValueTable()
    )

    /** The scheduler's parts; the network ones follow the context's connectivity service. */
    private class Scheduling(core: SdkCore, context: Context) {
        // Fields are built in the order written and later ones use earlier ones. Moving a field
        // above what it uses reads an uninitialised (null) field.
        val networkState = NetworkStateRepository(context)
        // One stabiliser on the main looper with a 2000 ms settle delay, shared by every network
        // trigger. Triggers are therefore told on the main thread.
        private val stabiliser = NetworkEventStabiliser(Handler(Looper.getMainLooper()), 2000L)
        val cellularConnected = NetworkConnectionTrigger(networkState, stabiliser, 0)
        val wifiConnected = NetworkConnectionTrigger(networkState, stabiliser, 1)
        val wifiOnOff = MultiKindTrigger(networkState, stabiliser)
        val networkConnected = NetworkCallbackTriggerDataSource(networkState, stabiliser)
        /** The cell-info callbacks that the phone-state monitors tell of each cell change. */
        private val cellInfo = CellInfoRegistry()
        // The telephony service cast is nullable, so a device without one still builds.
        val cellTrigger = MultiKindTrigger(
            CellInfoMonitor(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?, cellInfo)
        )
        val appBucket = MultiKindTrigger(SystemStatus(context))
        val deviceBoot = DeviceTrigger(0)
        val deviceShutdown = DeviceTrigger(1)
        val wifiScan = DeviceTrigger(2)
        private val components = TaskComponentFactory(core)
        val taskRepository = ScheduledTaskRepository(
            core.dataSource(), TaskRowMapper(components), RunningTasksDataSource(), core.scheduledTasksTable(),
            core.keyValueRepository()
        )
        private val dateTime = DateTimeRepository()
        val jobResults = JobResultRepository(core.dataSource(), core.jobResultsTable())
        // Copies the running tasks while holding the lock on their values collection. Callers get
        // a snapshot, and writers must lock that same object.
        private val shared = SharedRepository(context, core.configRepository()) {
            synchronized(taskRepository.runningTaskDatasource.values) { taskRepository.runningTaskDatasource.values.toList() }
        }
        val taskStats = TaskStatsRepository(core.dataSource(), TaskStatsTable())
        // A second monitor, without the cell-info registry. Process.myUid() limits the counted
        // traffic to this app's uid.
        val statsCollectors = TaskNetworkStatsCollectorFactory(
            CellInfoMonitor(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?), TrafficStatsReader(),
            dateTime, networkState, Process.myUid()
        )
        val decider = TaskScheduleDecider(
            SdkProcessChecker(), TriggerChecker(), taskRepository, CompletedTasksRepository(), dateTime, jobResults,
            core.privacyRepository(), ScheduleMechanisms(), NetworkTrafficRepository(context),
            DependenciesChecker(), shared,
            DataUsageLimitsChecker(
                TaskUsageCalculator(taskStats, dateTime, core.configRepository(), SdkDataUsageLimitsMapper())
            ),
            networkState
        )
        val location = LocationRepository()
        // A second TaskScheduleDecider with another set of parts. It shares dateTime, components,
        // jobResults, shared, statsCollectors and taskStats with the decider.
        val taskFactory = TaskScheduleDecider(
            dateTime, components, components, jobResults, ScheduleConfigMapper(), shared, core.privacyRepository(),
            SystemStatus(context), statsCollectors, taskStats, core.configRepository(),
            location, ConnectionRepository()
        )
        // The same instance is returned as both the task scheduler and the config observer.
        val scheduler = BackgroundTaskScheduler(
            core, taskRepository, CompletedTasksRepository(), TaskStateHelper(core.keyValueRepository())
        )
        val powerState = PowerBatteryTrigger(context, 1)
        val batteryState = PowerBatteryTrigger(context, 0)
        // Unlike the telephony casts this one is non-null: a missing audio service makes building
        // the scheduling parts throw.
        val audioState = AudioStateTrigger(
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, DeviceSdkInfo(0), core.commandExecutor()
        )
        val receivers = ReceiverRegistry(
            context, listOf(
                ReceiverEntry(
                    TriggerReceiver(powerState),
                    IntentFilter(Intent.ACTION_POWER_CONNECTED).apply { addAction(Intent.ACTION_POWER_DISCONNECTED) }, 0
                ),
                ReceiverEntry(
                    TriggerReceiver(batteryState),
                    IntentFilter(Intent.ACTION_BATTERY_LOW).apply { addAction(Intent.ACTION_BATTERY_OKAY) }, 0
                ),
                ReceiverEntry(TriggerReceiver(deviceBoot), IntentFilter(Intent.ACTION_BOOT_COMPLETED), 0),
                ReceiverEntry(TriggerReceiver(deviceShutdown), IntentFilter(Intent.ACTION_SHUTDOWN), 0),
                ReceiverEntry(TriggerReceiver(wifiScan), IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), 0),
                // Wi-Fi on/off broadcasts come in bursts (enabling, enabled): the stabiliser settles them.
                ReceiverEntry(object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) =
                        stabiliser.postEvent(NetworkEventKind.WIFI_ON_OFF_STATE_UPDATED)
                }, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION), 0)
            )
        )
        // A linked map keeps insertion order, which is the start order. Each call of the lambda
        // builds a new set of phone-state parts.
        val dataSources = DataSources(linkedMapOf<String, DataSource>("phone_state" to PhoneStateDataSource(core.commandExecutor()) {
            val deviceSdk = DeviceSdkInfo(0)
            TaskScheduleDecider(
                shared, deviceSdk, dateTime, PhoneStateListenerFactory(), PhysicalChannelConfigMapper(),
                PermissionChecker(context, deviceSdk), ParentApplication(context), cellInfo,
                core.privacyRepository(), MainLooperPoster(), core.configRepository(), core.commandExecutor()
            )
        }))
        val networkMonitor = ConnectionStateReceiver(ConnectionStateReceiver.Callbacks(context))
        val backgroundJobs = BackgroundJobScheduler(context, core.configRepository())
    }

    /**
     * Throws IllegalStateException until initialise has run. Every scheduling part and the data
     * source depend on it.
     */
    fun context(): Context = checkNotNull(appContext) { "The SDK has not been given a context" }

    fun reportingConfig(): ApiSecret? = apiSecret

    /** The SDK's command thread: commands run one at a time, in the order they are given. */
    fun commandExecutor(): Executor = commands

    /**
     * Called when the data source is first built.
     */
    abstract fun provideCrashReporter(): CrashReporter

    fun appVisibilityRepository(): AppVisibilityRepository = appVisibility

    fun commandListeners(): CommandListeners = listeners

    fun keyValueRepository(): KeyValueRepository = keyValues

    fun privacyRepository(): PrivacyRepository = privacy

    /** Picks the command that a job's execution type asks for. */
    fun serviceController(): ServiceController = controller

    /**
     * Returns the same table instance on every call. The scheduling parts and the migrator share
     * it.
     */
    fun scheduledTasksTable(): CursorMapper = scheduledTasks

    fun jobResultsTable(): CursorMapper = jobResults

    /**
     * Only one data source is ever made. Later calls return it, even after initialise with another
     * context.
     */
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
