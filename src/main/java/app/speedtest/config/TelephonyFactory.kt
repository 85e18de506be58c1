/*
 * Builds the objects that run scheduled measurement work: it turns job names into configured Job
 * instances, turns stored TaskEntity rows into Task objects and back, creates and registers the
 * Trigger objects that start or interrupt tasks, and converts JobConfig to and from JSON. Most
 * dependencies come from the injected ServiceLocator or from the global
 * SdkServiceLocator.INSTANCE. Most of them are created on first use and stored in a nullable
 * underscore field of that locator, so later calls, and other factories sharing the locator, reuse
 * the same instance. Task mapping goes back through the locator's job and trigger factories, so
 * job and trigger names stored as comma-joined strings are rebuilt into new objects on every load.
 * Trigger registration and unregistration first lock the shared TriggerRegistry, then lock either
 * its triggers map or the task repository's lock.
 */
package app.speedtest.config

import android.app.KeyguardManager
import android.hardware.SensorManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager

import assistant.AssistantJob
import assistant.RecipeEvaluator

import build.BuildInfo

import capability.LegacyNetworkCapability

import cell.CellComponents

import com.google.android.gms.internal.measurement.O1_2
import com.raltatia.sdk.data.traceroute.Traceroute

import common.SdkService

import compression.MlvisFileCompressor

import app.telemetry3.ConnectionDetailsFetcher

import datasource.AudioStateTriggerDataSource
import datasource.ConnectedStateTriggerDataSource
import datasource.DeviceConnectionRepository
import datasource.DeviceRepository
import datasource.LocationExpiredDataSource
import datasource.LocationHasImprovedDataSource
import datasource.LocationSettingsUpdatedDataSource
import datasource.NetworkBroadcastTriggerDataSource
import datasource.NetworkCallbackTriggerDataSource
import datasource.NetworkConnectedTriggerDataSource
import datasource.SystemEventTriggerDataSource
import datasource.TriggerDataSource
import datasource.WifiScanInfoRepository

import datausage.DataUsageCollector

import dependency.DependencyChecker

import detector.MeasurementRunner
import detector.MlvisUtils
import detector.ServiceStateDetector

import endpoint.Endpoints

import entity.TaskEntity

import errors.JsonErrors

import events.EventRecorder

import factory.ComponentFactory

import formatting.InformationExtractor
import formatting.InformationFormatter

import hardware.HardwareMapper

import io.sentry.b1_2
import io.sentry.clientreport.d_2
import io.sentry.hints.i_2
import io.sentry.internal.debugmeta.c_2

import ip.DeviceIpResolver

import job.BasicDeviceJob
import job.CellInfoJob
import job.ConfigUpdateJob
import job.CoreMeasurementJob
import job.JobType
import job.LatencyJob
import job.LocationAwareJob
import job.MlvisUploadJob
import job.PlaceholderJob
import job.PublicIpJob
import job.RepositoryFlushJob
import job.RepositoryJob
import job.SendResultsJob
import job.ServerResponseJob
import job.SpeedTestJob
import job.TestJob
import job.ThroughputJob
import job.TracerouteJob
import job.VideoJob
import job.VideoStreamJob
import job.WifiInformationElementsJob
import job.WifiScanJob

import jobbase.Job
import jobbase.JobIdFactory

import json.JsonUtils

import location.LocationDataSource

import locator.DeviceSdk
import locator.LoggingThreadFactory
import app.core.SdkServiceLocator
import locator.ServiceLocator

import tasks.Mapper

import mapping.SimpleMapper

import measurement.TestFactory

import network.SubscriptionRepository

import org.json.JSONException
import org.json.JSONObject

import playerinfo.PlayerInfoMapper
import playerinfo.PlayerVersionFormatter
import playerinfo.PlayerVersionInfo

import playerlistener.PlayerErrorListener
import playerlistener.PlayerEventListener
import playerlistener.PlayerStateListener

import receiver.ReceiverType

import repository.DataRepository

import resource.NetworkResource

import resultmapper.SendJobResultDataMapper

import results.JobResultsUploader

import schedule.Schedule
import schedule.ScheduleType

import sdkconfig.Config
import app.evrovia.JobConfig
import sdkconfig.ScheduleConfig
import sdkconfig.SdkConfig

import sdkcore.AppStatusMode
import sdkcore.ConfigUpdater

import status.StatusProvider

import store.DeviceOrientationSource
import store.TaskRepository

import support.SupportComponent

import app.config.DataUsageLimits
import task.Task
import app.config.TaskState
import task.TriggerSubscriber

import telephony.TelephonyRepository
import telephony.TelephonySubscription

import trigger.AppBucketState
import trigger.AppLifecycleTrigger
import trigger.AppLifecycleTriggerDataSource
import trigger.AudioState
import trigger.BatteryState
import trigger.CellState
import trigger.CellularState
import trigger.ConnectionChangeState
import trigger.ConnectionChangedTriggerDataSource
import trigger.EventTrigger
import trigger.LocationSettingsState
import trigger.LocationState
import trigger.NetworkConnectionState
import trigger.PowerState
import trigger.ScreenState
import trigger.StateTrigger
import trigger.TelephonyEvent
import trigger.TriggerRegistry
import trigger.TriggerType
import trigger.TriggerTypeMappings
import trigger.WifiOnOffState
import trigger.WifiScanState
import trigger.WifiState
import trigger.WifiStateTrigger

import triggerbase.Trigger

import upload.UrlConnectionZipUploader

import app.telemetry2.DateTimeRepository

import java.util.Locale
import java.util.Objects

// The variant only distinguishes merged factory roles; every variant keeps the same service locator.
class TelephonyFactory(
    @JvmField val serviceLocator: ServiceLocator,
    variant: Int
) : Mapper<TaskEntity, Task> {

    /**
     * Returns null when JobType.fromName recognizes no job type for jobName, so callers such as
     * map and prepareTaskForExecution can drop unknown names. A recognized name never yields null,
     * because createTask either builds a job or throws.
     */
    fun createTaskByName(jobName: String, taskName: String): Job? {
        val jobType = JobType.fromName(jobName) ?: return null
        return createTask(jobType, taskName)
    }

    /**
     * Builds a new Job for jobType on each call, wiring it from the locator; taskName only matters
     * for the single-task send-results branch. Because the when switches on ordinal, inserting,
     * removing or reordering JobType constants changes which job each type produces. Any ordinal
     * without a branch throws NoWhenBranchMatchedException. Shared helpers (job id factory, test
     * factory, mappers) are cached on the locator, while measurement runners, event recorders and
     * the jobs themselves are new on every call.
     */
    fun createTask(jobType: JobType, taskName: String): Job {
        val locator = serviceLocator
        // Job types are dispatched by their declaration order.
        return when (jobType.ordinal) {
            // The config-update job takes its updater from the global SdkServiceLocator.INSTANCE
            // rather than from serviceLocator, so every factory shares one ConfigUpdater whichever
            // locator it was built with.
            0 -> {
                val globalLocator = SdkServiceLocator.INSTANCE
                // The ConfigUpdater is assembled only once. Its nested dependencies (endpoints,
                // hardware mapper, dependency version) are cached on the global locator before
                // being passed in, and a second call skips this whole block.
                if (globalLocator._configUpdater == null) {
                    val sdkDataRepository = globalLocator.sdkDataRepository()
                    val taskScheduleRepository = globalLocator.taskScheduleRepository()
                    // Endpoints is created lazily on the global locator from its SDK data
                    // repository. When this factory's locator is that same global instance,
                    // createSendResultsJob reuses the same _endpoints field.
                    if (globalLocator._endpoints == null) {
                        globalLocator._endpoints = Endpoints(globalLocator.sdkDataRepository())
                    }
                    val endpoints = globalLocator._endpoints!!
                    val configRepository = globalLocator.configRepository()
                    val deviceSdk = globalLocator.deviceSdk()
                    if (globalLocator._deviceHardware == null) {
                        globalLocator._deviceHardware = HardwareMapper(globalLocator.deviceSdk(), 7)
                    }
                    val deviceHardware = globalLocator._deviceHardware!!
                    val systemInfoProvider = globalLocator.systemInfoProvider()
                    val deviceStatus = globalLocator.deviceStatus()
                    // The dependency version object combines the dependency checker, the player
                    // version provider and a PlayerVersionInfo built from a second
                    // dependencyChecker() call. It is cached, so these three are combined only
                    // once per global locator.
                    if (globalLocator._dependencyVersion == null) {
                        val versionDependencyChecker = globalLocator.dependencyChecker()
                        val playerVersionProvider = globalLocator.playerVersionProvider()
                        val playerVersionInfo = PlayerVersionInfo(globalLocator.dependencyChecker())
                        globalLocator._dependencyVersion =
                            c_2(versionDependencyChecker, playerVersionProvider, playerVersionInfo)
                    }
                    val dependencyVersion = globalLocator._dependencyVersion!!
                    val dependencyChecker = globalLocator.dependencyChecker()
                    val deviceRepository = globalLocator.deviceRepository()
                    val telephonyFactory = globalLocator.telephonyFactory()
                    val endpointConfig = globalLocator.endpointConfig()
                    val crashReporter = globalLocator.crashReporter()
                    // A new SupportComponent and a new DeviceIpResolver are created for the
                    // updater instead of being taken from the locator. The updater itself is
                    // cached, so these are still built only once per global locator.
                    val supportComponent = SupportComponent(3)
                    val networkInfoSource = globalLocator.networkInfoSource()
                    val locationRepository = globalLocator.locationRepository()
                    val deviceIpResolver = DeviceIpResolver()
                    val httpClientProvider = globalLocator.httpClientProvider()
                    globalLocator._configUpdater = ConfigUpdater(
                        sdkDataRepository, taskScheduleRepository, endpoints, configRepository, deviceSdk,
                        deviceHardware, systemInfoProvider, deviceStatus, dependencyVersion, dependencyChecker,
                        deviceRepository, telephonyFactory, endpointConfig, crashReporter, supportComponent,
                        networkInfoSource, locationRepository, deviceIpResolver, httpClientProvider
                    )
                }
                // The non-null assertion holds because the block above fills _configUpdater
                // whenever it was null.
                val configUpdater = globalLocator._configUpdater!!
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                // The job gets the global updater but the calling locator's clock and job id
                // factory, so its ids come from this factory's locator.
                ConfigUpdateJob(configUpdater, dateTimeRepository, jobIdFactory)
            }

            // The core measurement job gathers device, network, telephony, battery, screen, eUICC,
            // data usage, cell registration and orientation sources. Each cached source below is
            // created once on its locator and then shared with every later core measurement job.
            1 -> {
                val deviceSdk = locator.deviceSdk()
                val deviceStatus = locator.deviceStatus()
                val locationRepository = locator.locationRepository()
                val networkStateRepository = locator.networkStateRepository()
                val subscriptionRepository = locator.subscriptionRepository()
                val telephonyManagerProvider = locator.telephonyManagerProvider()
                val telephonySubscriptions = locator.telephonySubscriptions()
                val telephonyFactory = locator.telephonyFactory()
                val permissionChecker = locator.permissionChecker()
                // Device settings are built from the context's ContentResolver and the device SDK
                // wrapper, then cached on the locator.
                if (locator._deviceSettings == null) {
                    val contentResolver = locator.context().contentResolver
                    val settingsDeviceSdk = locator.deviceSdk()
                    locator._deviceSettings = c_2(contentResolver, settingsDeviceSdk)
                }
                val deviceSettings = locator._deviceSettings!!
                // The platform SDK level is read when the job is created and passed as a plain
                // value next to the deviceSdk wrapper.
                val sdkInt = BuildInfo.currentSdkInt()
                val appStandbyRepository = locator.appStandbyRepository()
                // The 5G field collector factory is configured by assigning its two fields after
                // construction. Both fields are set before it is cached, because later jobs take
                // it from the cache as it is.
                if (locator._fiveGFieldDataCollectorFactory == null) {
                    val fiveGFieldExtractors = locator.fiveGFieldExtractors()
                    val collectorDeviceSdk = locator.deviceSdk()
                    val collectorFactory = O1_2()
                    collectorFactory.c = fiveGFieldExtractors
                    collectorFactory.r = collectorDeviceSdk
                    locator._fiveGFieldDataCollectorFactory = collectorFactory
                }
                val fiveGFieldDataCollectorFactory = locator._fiveGFieldDataCollectorFactory!!
                val wifiInfoProvider = locator.wifiInfoProvider()
                // The DHCP status object is created once from the WifiManager and the permission
                // checker. Its numeric and boolean constructor arguments are passed through
                // unchanged.
                if (locator._dhcpStatus == null) {
                    val wifiManager = locator.wifiManager()
                    val dhcpPermissionChecker = locator.permissionChecker()
                    locator._dhcpStatus = b1_2(24, wifiManager, dhcpPermissionChecker, false)
                }
                val dhcpStatus = locator._dhcpStatus!!
                val dateTimeRepository = locator.dateTimeRepository()
                // networkCapability() picks a Lollipop-or-above or a legacy implementation once
                // and caches it. PublicIpJob receives the same instance.
                val networkCapability = networkCapability()
                // Battery status depends on the platform level. On Lollipop or above it gets the
                // BatteryManager system service, which is also cached on the locator; on older
                // versions it is built with null in that slot. The choice is made once and reused
                // afterwards.
                if (locator._batteryStatus == null) {
                    val batteryStatus: StatusProvider
                    if (locator.deviceSdk().isLollipopOrAbove()) {
                        val context = locator.context()
                        if (locator._batteryManager == null) {
                            // The name "batterymanager" is Context.BATTERY_SERVICE. If
                            // getSystemService returns null, the cast to the non-null
                            // BatteryManager type throws.
                            locator._batteryManager =
                                locator.context().getSystemService("batterymanager") as BatteryManager
                        }
                        val batteryManager = locator._batteryManager!!
                        val batteryDeviceSdk = locator.deviceSdk()
                        batteryStatus = StatusProvider(context, batteryManager, batteryDeviceSdk, 2)
                    } else {
                        val context = locator.context()
                        val batteryDeviceSdk = locator.deviceSdk()
                        batteryStatus = StatusProvider(context, null, batteryDeviceSdk, 2)
                    }
                    locator._batteryStatus = batteryStatus
                }
                val batteryStatus = locator._batteryStatus!!
                val locationSettingsRepository = locator.locationSettingsRepository()
                // Screen status needs the PowerManager, the KeyguardManager and the device SDK.
                // They are assigned to fields of a StatusProvider made with its two-argument
                // constructor before it is cached.
                if (locator._screenStatus == null) {
                    val powerManager = locator.powerManager()
                    if (locator._keyguardManager == null) {
                        // The name "keyguard" is Context.KEYGUARD_SERVICE. The manager is fetched
                        // from the application context and cached on the locator for later screen
                        // status builds.
                        locator._keyguardManager =
                            locator.context().applicationContext.getSystemService("keyguard") as KeyguardManager
                    }
                    val keyguardManager = locator._keyguardManager!!
                    val screenDeviceSdk = locator.deviceSdk()
                    val screenStatus = StatusProvider(3, false)
                    screenStatus.powerManager = powerManager
                    screenStatus.keyguardManager = keyguardManager
                    screenStatus.deviceSdk = screenDeviceSdk
                    locator._screenStatus = screenStatus
                }
                val screenStatus = locator._screenStatus!!
                // eUICC status is only created on Pie or above. On older devices _euiccStatus
                // stays null and the job receives null, which is why euiccStatus below is not
                // unwrapped with !!.
                if (locator._euiccStatus == null && locator.deviceSdk().isPieOrAbove()) {
                    // The repeated Pie check keeps getSystemService("euicc"), which is
                    // Context.EUICC_SERVICE, from being called below that level. The result is
                    // cast to a nullable EuiccManager, so a missing service yields null instead of
                    // an exception.
                    if (locator._euiccManager == null && locator.deviceSdk().isPieOrAbove()) {
                        locator._euiccManager =
                            locator.context().applicationContext.getSystemService("euicc") as EuiccManager?
                    }
                    val euiccManager = locator._euiccManager
                    val euiccDeviceSdk = locator.deviceSdk()
                    val packageManager = locator.context().packageManager
                    locator._euiccStatus = StatusProvider(euiccManager, euiccDeviceSdk, packageManager)
                }
                val euiccStatus = locator._euiccStatus
                val devicePublicIpRepository = devicePublicIpRepository()
                // The data usage collector gets its own new DateTimeRepository instead of the
                // locator's clock. The collector is created once per locator.
                if (locator._dataUsageCollector == null) {
                    val dataUsageRepository = locator.dataUsageRepository()
                    val collectorClock = DateTimeRepository()
                    locator._dataUsageCollector = DataUsageCollector(dataUsageRepository, collectorClock)
                }
                val dataUsageCollector = locator._dataUsageCollector!!
                // The network registration info object lives on the global locator, so core
                // measurement jobs from every locator share one instance.
                val globalLocator: ServiceLocator = SdkServiceLocator.INSTANCE
                // Six HardwareMapper instances, all built from the same device SDK wrapper, are
                // assigned to the per-radio fields of a CellComponents. That CellComponents is
                // attached to a DependencyChecker, which is then cached. Each field keeps the
                // mapper built with the integer argument shown beside it.
                if (globalLocator._networkRegistrationInfoJson == null) {
                    val mapperDeviceSdk = globalLocator.deviceSdk()
                    val lteMapper = HardwareMapper(mapperDeviceSdk, 2)
                    val gsmMapper = HardwareMapper(mapperDeviceSdk, 1)
                    val wcdmaMapper = HardwareMapper(mapperDeviceSdk, 5)
                    val tdscdmaMapper = HardwareMapper(mapperDeviceSdk, 4)
                    val cdmaMapper = HardwareMapper(mapperDeviceSdk, 0)
                    val nrMapper = HardwareMapper(mapperDeviceSdk, 3)
                    val cellIdentityMappers = CellComponents()
                    cellIdentityMappers.lteMapper = lteMapper
                    cellIdentityMappers.gsmMapper = gsmMapper
                    cellIdentityMappers.wcdmaMapper = wcdmaMapper
                    cellIdentityMappers.tdscdmaMapper = tdscdmaMapper
                    cellIdentityMappers.cdmaMapper = cdmaMapper
                    cellIdentityMappers.nrMapper = nrMapper
                    val registrationInfoJson = DependencyChecker()
                    registrationInfoJson.cellIdentityMappers = cellIdentityMappers
                    globalLocator._networkRegistrationInfoJson = registrationInfoJson
                }
                val networkRegistrationInfoJson = globalLocator._networkRegistrationInfoJson!!
                // The audio manager comes from the global locator, while the other device sources
                // in this branch come from this factory's locator.
                val audioManager = globalLocator.audioManager()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val deviceStateProvider = locator.deviceStateProvider()
                val storageInfoSource = locator.storageInfoSource()
                val context = locator.context()
                // The name "sensor" is Context.SENSOR_SERVICE. The SensorManager is fetched from
                // the global locator's context and cached there; the non-null cast throws if
                // getSystemService returns null.
                if (globalLocator._sensorManager == null) {
                    globalLocator._sensorManager =
                        globalLocator.context().getSystemService("sensor") as SensorManager
                }
                val sensorManager = globalLocator._sensorManager!!
                val orientationClock = locator.dateTimeRepository()
                // Unlike most sources in this branch, a new DeviceOrientationSource is built on
                // every call, from the cached sensor manager and this locator's clock.
                val deviceOrientationSource = DeviceOrientationSource(sensorManager, orientationClock)
                // The Wi-Fi device repository wraps the network info source and is cached on the
                // locator after the first core measurement job.
                if (locator._deviceWifiRepository == null) {
                    val networkInfoSource = locator.networkInfoSource()
                    locator._deviceWifiRepository = DeviceRepository(networkInfoSource, 0)
                }
                val deviceWifiRepository = locator._deviceWifiRepository!!
                val jobIdFactory = getJobIdFactory()
                // Arguments are positional, so their order must match the CoreMeasurementJob
                // constructor. Swapping two parameters of the same type would still compile.
                CoreMeasurementJob(
                    deviceSdk, deviceStatus, locationRepository, networkStateRepository, subscriptionRepository,
                    telephonyManagerProvider, telephonySubscriptions, telephonyFactory, permissionChecker,
                    deviceSettings, sdkInt, appStandbyRepository, fiveGFieldDataCollectorFactory, wifiInfoProvider,
                    dhcpStatus, dateTimeRepository, networkCapability, batteryStatus, locationSettingsRepository,
                    screenStatus, euiccStatus, devicePublicIpRepository, dataUsageCollector,
                    networkRegistrationInfoJson, audioManager, deviceConnectionRepository, deviceStateProvider,
                    storageInfoSource, context, deviceOrientationSource, deviceWifiRepository, jobIdFactory
                )
            }

            // Speed test job. It combines the cached test factory, config mapper and latency
            // mapper with a measurement runner, event recorder and service state detector made for
            // this job alone.
            3 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val measurementRepository = locator.measurementRepository()
                val telephonyFactory = locator.telephonyFactory()
                val networkStateRepository = locator.networkStateRepository()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                // createServiceStateDetector resolves the data-connected subscription at this
                // moment. The detector is therefore tied to whichever subscription had data when
                // the job was created, or to null if none had.
                val serviceStateDetector = createServiceStateDetector()
                val dateTimeRepository = locator.dateTimeRepository()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val jobIdFactory = getJobIdFactory()
                SpeedTestJob(
                    measurementRepository, speedTestConfigMapper, telephonyFactory, measurementRunner,
                    serviceStateDetector, eventRecorder, deviceConnectionRepository, latencyResultItemMapper,
                    dateTimeRepository, networkStateRepository, context, connectionSwitcherFactory, testFactory,
                    jobIdFactory
                )
            }

            // Throughput job. It uses the same dependencies as the speed test branch plus the
            // crash reporter, passed in the order this constructor expects, starting with the
            // context.
            4 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val measurementRepository = locator.measurementRepository()
                val telephonyFactory = locator.telephonyFactory()
                val networkStateRepository = locator.networkStateRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                val serviceStateDetector = createServiceStateDetector()
                val crashReporter = locator.crashReporter()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val measurementRunner = createMeasurementRunner()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val jobIdFactory = getJobIdFactory()
                ThroughputJob(
                    context, testFactory, speedTestConfigMapper, latencyResultItemMapper, measurementRepository,
                    telephonyFactory, networkStateRepository, dateTimeRepository, connectionSwitcherFactory,
                    serviceStateDetector, crashReporter, eventRecorder, measurementRunner,
                    deviceConnectionRepository, jobIdFactory
                )
            }

            5 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val networkStateRepository = locator.networkStateRepository()
                val telephonyFactory = locator.telephonyFactory()
                val speedTestConfigMapper = speedTestConfigMapper()
                val latencyResultItemMapper = latencyResultItemMapper()
                val measurementRepository = locator.measurementRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val connectionSwitcherFactory = connectionSwitcherFactory()
                val serviceStateDetector = createServiceStateDetector()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val jobIdFactory = getJobIdFactory()
                ThroughputJob(
                    measurementRepository, speedTestConfigMapper, telephonyFactory, measurementRunner,
                    serviceStateDetector, eventRecorder, deviceConnectionRepository, latencyResultItemMapper,
                    dateTimeRepository, networkStateRepository, context, connectionSwitcherFactory, testFactory,
                    jobIdFactory
                )
            }

            // The three send-results branches differ only in the job type and the task names they
            // hand to createSendResultsJob, and all of them share the JobResultsUploader cached on
            // the locator. This branch passes an empty name list.
            6 -> createSendResultsJob(JobType.SEND_RESULTS, emptyList())

            7 -> {
                // The daily variant always passes the fixed name "daily" and its own job type,
                // whatever taskName the caller gave.
                val taskNames = listOf("daily")
                createSendResultsJob(JobType.SEND_DAILY_RESULTS, taskNames)
            }

            8 -> {
                // This variant wraps the caller's taskName in a one-element list and passes
                // JobType.SEND_RESULTS as the type.
                val taskNames = listOf(taskName)
                createSendResultsJob(JobType.SEND_RESULTS, taskNames)
            }

            // Branch 10 builds a LocationAwareJob with the flag false, while branches 9 and 11
            // build the same class with true. In every case the job is named after the JobType
            // constant's name.
            10 -> {
                val name = jobType.name
                val jobIdFactory = getJobIdFactory()
                val locationRepository = locator.locationRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                LocationAwareJob(name, false, locationRepository, dateTimeRepository, jobIdFactory)
            }

            // This branch uses a second ConfigUpdateJob constructor. It takes the clock, the
            // location repository and the shared public IP repository instead of a config updater.
            21 -> {
                val dateTimeRepository = locator.dateTimeRepository()
                val locationRepository = locator.locationRepository()
                val devicePublicIpRepository = devicePublicIpRepository()
                val jobIdFactory = getJobIdFactory()
                ConfigUpdateJob(dateTimeRepository, locationRepository, devicePublicIpRepository, jobIdFactory)
            }

            // The assistant branch builds a DataRepository over measurements, a RecipeEvaluator
            // and config. Both the evaluator and the repository are cached on the locator, so
            // every assistant job shares them.
            27 -> {
                if (locator._assistant == null) {
                    val measurementRepository = locator.measurementRepository()
                    if (locator._recipeEvaluator == null) {
                        // The cast to SendJobResultDataMapper throws ClassCastException if the
                        // locator returns another mapper type. This code only runs while
                        // _recipeEvaluator is still null.
                        val resultDataMapper = locator.sendJobResultDataMapper() as SendJobResultDataMapper
                        locator._recipeEvaluator = RecipeEvaluator(resultDataMapper)
                    }
                    val recipeEvaluator = locator._recipeEvaluator!!
                    val configRepository = locator.configRepository()
                    locator._assistant = DataRepository(measurementRepository, recipeEvaluator, configRepository)
                }
                val assistant = locator._assistant!!
                val jobIdFactory = getJobIdFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val context = locator.context()
                // A ComponentFactory cached here serves as the job-to-broadcast mapper; its
                // integer argument is passed through unchanged.
                if (locator._assistantJobToBroadcastMapper == null) {
                    locator._assistantJobToBroadcastMapper = ComponentFactory(3)
                }
                val assistantJobToBroadcastMapper = locator._assistantJobToBroadcastMapper!!
                AssistantJob(assistant, dateTimeRepository, context, assistantJobToBroadcastMapper, jobIdFactory)
            }

            // Same as branch 10 but with the flag true. The job name again comes from
            // jobType.name, so ordinals 9 and 11 produce jobs that differ only by name.
            9, 11 -> {
                val name = jobType.name
                val jobIdFactory = getJobIdFactory()
                val locationRepository = locator.locationRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                LocationAwareJob(name, true, locationRepository, dateTimeRepository, jobIdFactory)
            }

            // Latency job. It gets a new event recorder, runner and service state detector,
            // together with the crash reporter and the measurement repository.
            12 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val serviceStateDetector = createServiceStateDetector()
                val measurementRepository = locator.measurementRepository()
                val crashReporter = locator.crashReporter()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                LatencyJob(
                    context, testFactory, dateTimeRepository, crashReporter, measurementRepository,
                    serviceStateDetector, eventRecorder, measurementRunner, deviceConnectionRepository, jobIdFactory
                )
            }

            // Branches 13, 14 and 16 all build ServerResponseJob from the same dependencies and
            // differ only in the final integer argument: 1, 2 and 0 respectively. If JobType
            // changes, each value must stay with its ordinal.
            13 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val serviceStateDetector = createServiceStateDetector()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                ServerResponseJob(
                    context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, measurementRunner,
                    serviceStateDetector, deviceConnectionRepository, 1
                )
            }

            // Video job. Besides the shared test factory it needs a cell info updater bound to the
            // current data-connected subscription, player version data, a remote URL mapper and a
            // live video checker factory. Most of these are cached on the locator.
            17 -> {
                val testFactory = testFactory()
                if (locator._videoMeasurementResultMapper == null) {
                    locator._videoMeasurementResultMapper = InformationExtractor()
                }
                val videoMeasurementResultMapper = locator._videoMeasurementResultMapper!!
                val dateTimeRepository = locator.dateTimeRepository()
                val measurementRepository = locator.measurementRepository()
                val jobIdFactory = getJobIdFactory()
                val deviceSdk = locator.deviceSdk()
                // The cell info components come from the global locator, and their fields are cast
                // to concrete types; a field holding any other type makes this branch throw
                // ClassCastException. The SdkService built from them is new for each video job.
                val globalLocator: ServiceLocator = SdkServiceLocator.INSTANCE
                val cellInfoComponents = globalLocator.cellInfoComponents()
                val subscription = dataConnectedSubscription()
                val componentDeviceSdk = cellInfoComponents.deviceSdk as DeviceSdk
                val cellsRepository =
                    cellInfoComponents.cellsRepository as com.raltatia.sdk.common.measurements.base.e_2
                val componentConfigRepository = cellInfoComponents.configRepository as b1_2
                val cellsConfig = cellInfoComponents.cellsConfig as com.raltatia.sdk.common.measurements.base.f
                val cellInfoUpdater =
                    SdkService(subscription, cellsRepository, componentConfigRepository, componentDeviceSdk, cellsConfig)
                val playerVersionProvider = locator.playerVersionProvider()
                val dependencyChecker = locator.dependencyChecker()
                val playerVersionInfo = PlayerVersionInfo(dependencyChecker)
                // The remote URL response mapper is a SimpleMapper cached on the locator; its
                // integer argument is passed through unchanged.
                if (locator._remoteUrlResponseMapper == null) {
                    locator._remoteUrlResponseMapper = SimpleMapper(5)
                }
                val remoteUrlResponseMapper = locator._remoteUrlResponseMapper!!
                // The live video checker factory is assembled once. It combines a downloader over
                // the HTTP client from httpClientProvider() with a ConnectionDetailsFetcher, which
                // is itself cached on the locator and given the traffic stat tagger.
                if (locator._liveVideoCheckerFactory == null) {
                    val httpClient = locator.httpClientProvider().c as O1_2
                    val downloader = c_2(httpClient)
                    if (locator._connectionDetailsFetcher == null) {
                        val trafficStatTagger = locator.trafficStatTagger()
                        val fetcher = ConnectionDetailsFetcher()
                        fetcher.trafficStatTagger = trafficStatTagger
                        locator._connectionDetailsFetcher = fetcher
                    }
                    val connectionDetailsFetcher = locator._connectionDetailsFetcher!!
                    val checkerFactory = d_2()
                    checkerFactory.c = downloader
                    checkerFactory.r = connectionDetailsFetcher
                    locator._liveVideoCheckerFactory = checkerFactory
                }
                val liveVideoCheckerFactory = locator._liveVideoCheckerFactory!!
                // The video test config is read from the SDK data repository when each video job
                // is created.
                val videoTestConfig = locator.sdkDataRepository().videoTestConfig()
                // The dependency checker passed to VideoJob comes from the global locator. The one
                // used for PlayerVersionInfo above comes from this factory's locator.
                val globalDependencyChecker = globalLocator.dependencyChecker()
                val remoteConfigRepository = locator.remoteConfigRepository()
                val serviceStateDetector = createServiceStateDetector()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                VideoJob(
                    testFactory, videoMeasurementResultMapper, dateTimeRepository, measurementRepository, deviceSdk,
                    cellInfoUpdater, playerVersionProvider, playerVersionInfo, remoteUrlResponseMapper,
                    liveVideoCheckerFactory, videoTestConfig, remoteConfigRepository, globalDependencyChecker,
                    jobIdFactory, serviceStateDetector, eventRecorder, measurementRunner, deviceConnectionRepository
                )
            }

            // Cell info job. It mainly uses device, telephony and permission sources, plus the
            // shared public IP repository and the global locator's dependency checker.
            2 -> {
                val deviceStatus = locator.deviceStatus()
                val deviceSdk = locator.deviceSdk()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val sdkInt = BuildInfo.currentSdkInt()
                val telephonyFactory = locator.telephonyFactory()
                val permissionChecker = locator.permissionChecker()
                val globalDependencyChecker = SdkServiceLocator.INSTANCE.dependencyChecker()
                val appStandbyRepository = locator.appStandbyRepository()
                val playerVersionProvider = locator.playerVersionProvider()
                val deviceLocationSource = locator.deviceLocationSource()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val dependencyChecker = locator.dependencyChecker()
                val playerVersionInfo = PlayerVersionInfo(dependencyChecker)
                val devicePublicIpRepository = devicePublicIpRepository()
                CellInfoJob(
                    deviceStatus, deviceSdk, sdkInt, dateTimeRepository, telephonyFactory, permissionChecker,
                    globalDependencyChecker, appStandbyRepository, playerVersionProvider, deviceLocationSource,
                    deviceConnectionRepository, playerVersionInfo, devicePublicIpRepository, jobIdFactory
                )
            }

            // Public IP job. It shares the cached public IP repository with the core measurement
            // and cell info jobs, and the cached network capability with the core measurement job.
            18 -> {
                val devicePublicIpRepository = devicePublicIpRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val networkStateRepository = locator.networkStateRepository()
                val jobIdFactory = getJobIdFactory()
                val networkCapability = networkCapability()
                PublicIpJob(
                    devicePublicIpRepository, dateTimeRepository, networkStateRepository, networkCapability,
                    jobIdFactory
                )
            }

            // PlaceholderJob needs nothing but the job id factory.
            19 -> {
                val jobIdFactory = getJobIdFactory()
                PlaceholderJob(jobIdFactory)
            }

            // Traceroute job. It gets a new Traceroute instance for each job, plus its own event
            // recorder, runner and service state detector.
            20 -> {
                val dateTimeRepository = locator.dateTimeRepository()
                val traceroute = Traceroute()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val serviceStateDetector = createServiceStateDetector()
                val measurementRepository = locator.measurementRepository()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val crashReporter = locator.crashReporter()
                val jobIdFactory = getJobIdFactory()
                TracerouteJob(
                    dateTimeRepository, traceroute, eventRecorder, measurementRunner, serviceStateDetector,
                    measurementRepository, crashReporter, deviceConnectionRepository, jobIdFactory
                )
            }

            // Branches 22 and 23 build the same RepositoryJob class over different repositories
            // from the global locator: job results here and data usage in branch 23.
            22 -> {
                val jobResultsRepository = SdkServiceLocator.INSTANCE.jobResultsRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                RepositoryJob(jobResultsRepository, dateTimeRepository, jobIdFactory)
            }

            23 -> {
                val dataUsageRepository = SdkServiceLocator.INSTANCE.dataUsageRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                RepositoryJob(dataUsageRepository, dateTimeRepository, jobIdFactory)
            }

            // Flush job over this locator's measurement repository.
            24 -> {
                val jobIdFactory = getJobIdFactory()
                val measurementRepository = locator.measurementRepository()
                val dateTimeRepository = locator.dateTimeRepository()
                RepositoryFlushJob(jobIdFactory, measurementRepository, dateTimeRepository)
            }

            // Final argument 2; otherwise this branch is identical to branches 13 and 16.
            14 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val serviceStateDetector = createServiceStateDetector()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                ServerResponseJob(
                    context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, measurementRunner,
                    serviceStateDetector, deviceConnectionRepository, 2
                )
            }

            // Video stream job. It has the same dependencies as the server response branches plus
            // the location repository, and takes no trailing integer argument.
            15 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val serviceStateDetector = createServiceStateDetector()
                val locationRepository = locator.locationRepository()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                VideoStreamJob(
                    context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, measurementRunner,
                    serviceStateDetector, locationRepository, deviceConnectionRepository
                )
            }

            // Basic device job. It reads the device status, the SDK wrapper and the platform
            // level, along with the clock and the device connection repository.
            25 -> {
                val dateTimeRepository = locator.dateTimeRepository()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                val jobIdFactory = getJobIdFactory()
                val deviceStatus = locator.deviceStatus()
                val deviceSdk = locator.deviceSdk()
                val sdkInt = BuildInfo.currentSdkInt()
                BasicDeviceJob(dateTimeRepository, deviceConnectionRepository, jobIdFactory, deviceStatus, deviceSdk, sdkInt)
            }

            16 -> {
                val context = locator.context()
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                eventRecorderFactory()
                val eventRecorder = EventRecorder(2)
                val measurementRunner = createMeasurementRunner()
                val serviceStateDetector = createServiceStateDetector()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                ServerResponseJob(
                    context, testFactory, dateTimeRepository, jobIdFactory, eventRecorder, measurementRunner,
                    serviceStateDetector, deviceConnectionRepository, 0
                )
            }

            // Wi-Fi scan job. It caches a WifiScanInfoRepository over the WifiManager, and caches
            // the information-element extractor and formatter, which branch 28 reuses.
            26 -> {
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val locationRepository = locator.locationRepository()
                val permissionChecker = locator.permissionChecker()
                val deviceSdk = locator.deviceSdk()
                val deviceStatus = locator.deviceStatus()
                val sdkInt = BuildInfo.currentSdkInt()
                val deviceConnectionRepository = locator.deviceConnectionRepository()
                if (locator._wifiScanInfoRepository == null) {
                    val wifiManager = locator.wifiManager()
                    locator._wifiScanInfoRepository = WifiScanInfoRepository(wifiManager)
                }
                val wifiScanInfoRepository = locator._wifiScanInfoRepository!!
                if (locator._wifiInformationElementsExtractor == null) {
                    locator._wifiInformationElementsExtractor = InformationExtractor()
                }
                val wifiInformationElementsExtractor = locator._wifiInformationElementsExtractor!!
                if (locator._wifiInformationElementsFormatter == null) {
                    locator._wifiInformationElementsFormatter = InformationFormatter()
                }
                val wifiInformationElementsFormatter = locator._wifiInformationElementsFormatter!!
                WifiScanJob(
                    dateTimeRepository, locationRepository, permissionChecker, deviceSdk, deviceStatus, sdkInt,
                    jobIdFactory, deviceConnectionRepository, wifiScanInfoRepository,
                    wifiInformationElementsExtractor, wifiInformationElementsFormatter
                )
            }

            // Wi-Fi information elements job. It takes the WifiManager directly and shares the
            // extractor and formatter cached by branch 26, creating them here if that branch has
            // not run yet.
            28 -> {
                val deviceSdk = locator.deviceSdk()
                val dateTimeRepository = locator.dateTimeRepository()
                val wifiManager = locator.wifiManager()
                if (locator._wifiInformationElementsExtractor == null) {
                    locator._wifiInformationElementsExtractor = InformationExtractor()
                }
                val wifiInformationElementsExtractor = locator._wifiInformationElementsExtractor!!
                if (locator._wifiInformationElementsFormatter == null) {
                    locator._wifiInformationElementsFormatter = InformationFormatter()
                }
                val wifiInformationElementsFormatter = locator._wifiInformationElementsFormatter!!
                val jobIdFactory = getJobIdFactory()
                WifiInformationElementsJob(
                    deviceSdk, dateTimeRepository, wifiManager, wifiInformationElementsExtractor,
                    wifiInformationElementsFormatter, jobIdFactory
                )
            }

            // Log upload job. The zip uploader and the log file generator are built once on the
            // global locator, while the remaining repositories come from this factory's locator.
            29 -> {
                val context = locator.context()
                val sdkDataRepository = locator.sdkDataRepository()
                val crashReporter = locator.crashReporter()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                val deviceRepository = locator.deviceRepository()
                val jobUsageRepository = locator.jobUsageRepository()
                val networkStateRepository = locator.networkStateRepository()
                val globalLocator = SdkServiceLocator.INSTANCE
                // The uploader is configured through property assignments after construction.
                // Every property is set before it is cached, because later jobs take the cached
                // instance unchanged. Its compressor and utilities are cached separately on the
                // global locator.
                if (globalLocator._urlConnectionZipUploader == null) {
                    val uploaderContext = globalLocator.context()
                    val configRepository = globalLocator.configRepository()
                    val deviceInstallationFactory = globalLocator.deviceInstallationFactory()
                    val trafficStatTagger = globalLocator.trafficStatTagger()
                    if (globalLocator._mlvisFileCompressor == null) {
                        val compressorContext = globalLocator.context()
                        globalLocator._mlvisFileCompressor = MlvisFileCompressor(compressorContext)
                    }
                    val mlvisFileCompressor = globalLocator._mlvisFileCompressor!!
                    val uploaderCrashReporter = globalLocator.crashReporter()
                    if (globalLocator._mlvisUtils == null) {
                        globalLocator._mlvisUtils = MlvisUtils()
                    }
                    val mlvisUtils = globalLocator._mlvisUtils!!
                    val uploader = UrlConnectionZipUploader()
                    uploader.context = uploaderContext
                    uploader.configRepository = configRepository
                    uploader.deviceInstallationFactory = deviceInstallationFactory
                    uploader.trafficStatTagger = trafficStatTagger
                    uploader.mlvisFileCompressor = mlvisFileCompressor
                    uploader.crashReporter = uploaderCrashReporter
                    uploader.mlvisUtils = mlvisUtils
                    globalLocator._urlConnectionZipUploader = uploader
                }
                val urlConnectionZipUploader = globalLocator._urlConnectionZipUploader!!
                // The file generator is a SupportComponent configured through its properties and
                // cached on the global locator.
                if (globalLocator._mlvisFileGenerator == null) {
                    val deviceInstallationFactory = globalLocator.deviceInstallationFactory()
                    val configRepository = globalLocator.configRepository()
                    val deviceSdk = globalLocator.deviceSdk()
                    val generatorCrashReporter = globalLocator.crashReporter()
                    val generator = SupportComponent()
                    generator.deviceInstallationFactory = deviceInstallationFactory
                    generator.configRepository = configRepository
                    generator.deviceSdk = deviceSdk
                    generator.crashReporter = generatorCrashReporter
                    globalLocator._mlvisFileGenerator = generator
                }
                val mlvisFileGenerator = globalLocator._mlvisFileGenerator!!
                // The upload job receives its JobType explicitly as SEND_MLVIS_LOGS.
                val mlvisJobType = JobType.SEND_MLVIS_LOGS
                MlvisUploadJob(
                    context, sdkDataRepository, deviceRepository, crashReporter, dateTimeRepository,
                    jobUsageRepository, networkStateRepository, urlConnectionZipUploader, mlvisFileGenerator,
                    jobIdFactory, mlvisJobType
                )
            }

            // Test job: it needs only the shared test factory, the clock and the id factory.
            30 -> {
                val testFactory = testFactory()
                val dateTimeRepository = locator.dateTimeRepository()
                val jobIdFactory = getJobIdFactory()
                TestJob(testFactory, dateTimeRepository, jobIdFactory)
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns one JobIdFactory per locator, created on first use, so every job built through the
     * same locator draws its ids from the same factory.
     */
    fun getJobIdFactory(): JobIdFactory {
        val locator = serviceLocator
        if (locator._jobIdFactory == null) {
            locator._jobIdFactory = JobIdFactory()
        }
        return locator._jobIdFactory!!
    }

    /**
     * Unlike the other lazy getters in this class, creation here holds the locator's monitor, so
     * concurrent callers get a single TriggerRegistry. The returned registry is also the object
     * registerTriggers and unregisterTriggers lock on, so both methods depend on always receiving
     * this one instance.
     */
    fun getTriggerRegistry(): TriggerRegistry {
        val locator = serviceLocator
        return synchronized(locator) {
            if (locator._triggerRegistryDataSource == null) {
                locator._triggerRegistryDataSource = TriggerRegistry(0)
            }
            locator._triggerRegistryDataSource!!
        }
    }

    /**
     * One Wi-Fi on/off data source per locator, shared by the ON and OFF triggers made in
     * createTriggerForType.
     */
    fun wifiOnOffTriggerDataSource(): TriggerDataSource {
        val locator = serviceLocator
        if (locator._wifiOnOffTriggerDataSource == null) {
            locator._wifiOnOffTriggerDataSource =
                TriggerDataSource(locator.networkStateRepository(), locator.networkCallbackMonitor())
        }
        return locator._wifiOnOffTriggerDataSource!!
    }

    /**
     * One connected-state data source for Wi-Fi, shared by the connected, connected-to-SSID and
     * disconnected triggers. Its final argument is 1, where the cellular source below uses 0.
     */
    fun wifiConnectedStateTriggerDataSource(): ConnectedStateTriggerDataSource {
        val locator = serviceLocator
        if (locator._wifiConnectedStateTriggerDataSource == null) {
            locator._wifiConnectedStateTriggerDataSource =
                ConnectedStateTriggerDataSource(locator.networkStateRepository(), locator.networkCallbackMonitor(), 1)
        }
        return locator._wifiConnectedStateTriggerDataSource!!
    }

    /**
     * Cellular counterpart of the Wi-Fi source above, shared by the cellular connected and
     * disconnected triggers.
     */
    fun cellularConnectedStateTriggerDataSource(): ConnectedStateTriggerDataSource {
        val locator = serviceLocator
        if (locator._cellularConnectedStateTriggerDataSource == null) {
            locator._cellularConnectedStateTriggerDataSource =
                ConnectedStateTriggerDataSource(locator.networkStateRepository(), locator.networkCallbackMonitor(), 0)
        }
        return locator._cellularConnectedStateTriggerDataSource!!
    }

    /**
     * One lifecycle data source over the Application, shared by the three AppLifecycleTrigger
     * branches.
     */
    fun appLifecycleTriggerDataSource(): AppLifecycleTriggerDataSource {
        val locator = serviceLocator
        if (locator._appLifecycleTriggerDataSource == null) {
            locator._appLifecycleTriggerDataSource = AppLifecycleTriggerDataSource(locator.application())
        }
        return locator._appLifecycleTriggerDataSource!!
    }

    /**
     * The connection switcher factory is built from the network state repository and the locator's
     * telephony factory. It is cached on the locator and handed to the speed test and throughput
     * jobs.
     */
    fun connectionSwitcherFactory(): c_2 {
        val locator = serviceLocator
        if (locator._connectionSwitcherFactory == null) {
            locator._connectionSwitcherFactory = c_2(locator.networkStateRepository(), locator.telephonyFactory())
        }
        return locator._connectionSwitcherFactory!!
    }

    /**
     * Not cached: each job gets its own MeasurementRunner, built from the remote config repository
     * and the locator's thread factory.
     */
    fun createMeasurementRunner(): MeasurementRunner {
        val locator = serviceLocator
        return MeasurementRunner(locator.remoteConfigRepository(), locator.threadFactory())
    }

    /**
     * The public IP repository is cached on the locator and shared by the core measurement, config
     * update, cell info and public IP jobs. Its DeviceIpResolver is built over the HTTP requester
     * and cached separately.
     */
    fun devicePublicIpRepository(): DataRepository {
        val locator = serviceLocator
        if (locator._devicePublicIpRepository == null) {
            val configRepository = locator.configRepository()
            if (locator._deviceIpResolver == null) {
                val httpRequester = locator.httpRequester()
                locator._deviceIpResolver = DeviceIpResolver(httpRequester)
            }
            val deviceIpResolver = locator._deviceIpResolver!!
            val networkInfoSource = locator.networkInfoSource()
            locator._devicePublicIpRepository = DataRepository(configRepository, deviceIpResolver, networkInfoSource)
        }
        return locator._devicePublicIpRepository!!
    }

    /**
     * Returns the cached ComponentFactory, creating it on the first call.
     */
    fun eventRecorderFactory(): ComponentFactory {
        val locator = serviceLocator
        if (locator._eventRecorderFactory == null) {
            locator._eventRecorderFactory = ComponentFactory(24)
        }
        return locator._eventRecorderFactory!!
    }

    /**
     * The latency result item mapper is cached on the locator and shared by the speed test and
     * throughput jobs.
     */
    fun latencyResultItemMapper(): DateTimeRepository {
        val locator = serviceLocator
        if (locator._latencyResultItemMapper == null) {
            locator._latencyResultItemMapper = DateTimeRepository(12)
        }
        return locator._latencyResultItemMapper!!
    }

    /**
     * Chosen once per locator: a StatusProvider over the ConnectivityManager and permission
     * checker on Lollipop or above, otherwise a LegacyNetworkCapability. Both satisfy the same
     * return type.
     */
    fun networkCapability(): com.raltatia.sdk.common.measurements.base.c_2 {
        val locator = serviceLocator
        if (locator._networkCapability == null) {
            locator._networkCapability = if (locator.deviceSdk().isLollipopOrAbove()) {
                StatusProvider(locator.connectivityManager(), locator.permissionChecker(), locator.deviceSdk(), 16)
            } else {
                LegacyNetworkCapability(28)
            }
        }
        return locator._networkCapability!!
    }

    /**
     * The factory holding the service state source is cached, but each call returns a new
     * ServiceStateDetector. The detector is bound to the subscription dataConnectedSubscription()
     * finds at that moment, which can be null. The cast of serviceStateSource to O1_2 throws if
     * the factory holds another type.
     */
    fun createServiceStateDetector(): ServiceStateDetector {
        val locator = serviceLocator
        if (locator._serviceStateDetectorFactory == null) {
            locator._serviceStateDetectorFactory = Endpoints(locator.serviceStateDependencies(), 6)
        }
        val serviceStateDetectorFactory = locator._serviceStateDetectorFactory!!
        val subscription = dataConnectedSubscription()
        return ServiceStateDetector(subscription, serviceStateDetectorFactory.serviceStateSource as O1_2)
    }

    /**
     * The speed test config mapper is built with the crash reporter and cached on the locator.
     */
    fun speedTestConfigMapper(): JsonConfigMapper {
        val locator = serviceLocator
        if (locator._speedTestConfigMapper == null) {
            locator._speedTestConfigMapper = JsonConfigMapper(locator.crashReporter(), 23)
        }
        return locator._speedTestConfigMapper!!
    }

    /**
     * Builds the TestFactory once per locator and returns the cached instance afterwards; every
     * job branch that runs tests shares it. Most of its dependencies are cached on the locator
     * too, but the player listeners, version formatter, information extractor and formatter, and
     * player info mapper are created only inside this block.
     */
    fun testFactory(): TestFactory {
        val locator = serviceLocator
        if (locator._testFactory == null) {
            val context = locator.context()
            val permissionChecker = locator.permissionChecker()
            // The upload provider factory needs a TelephonyManager, taken from a new default
            // telephony repository. Only that repository's manager is kept, not the repository
            // itself.
            if (locator._uploadProviderFactory == null) {
                val defaultTelephonyRepository = locator.telephonyFactory().createDefaultTelephonyRepository()
                val providerContext = locator.context()
                val providerPermissionChecker = locator.permissionChecker()
                val deviceSdk = locator.deviceSdk()
                val httpRequester = locator.httpRequester()
                val deviceStatus = locator.deviceStatus()
                val telephonyManager = defaultTelephonyRepository.telephonyManager
                locator._uploadProviderFactory = CellComponents(
                    providerContext, telephonyManager, providerPermissionChecker, deviceSdk, httpRequester, deviceStatus
                )
            }
            val uploadProviderFactory = locator._uploadProviderFactory!!
            // The video resource getter factory is built over the remote config repository, a
            // cached NetworkResource using the traffic stat tagger, and the HTTP requester.
            if (locator._videoResourceGetterFactory == null) {
                val remoteConfigRepository = locator.remoteConfigRepository()
                if (locator._networkResource == null) {
                    val trafficStatTagger = locator.trafficStatTagger()
                    locator._networkResource = NetworkResource(trafficStatTagger)
                }
                val networkResource = locator._networkResource!!
                val httpRequester = locator.httpRequester()
                locator._videoResourceGetterFactory =
                    StatusProvider(remoteConfigRepository, networkResource, httpRequester, 23)
            }
            val videoResourceGetterFactory = locator._videoResourceGetterFactory!!
            val networkStateRepository = locator.networkStateRepository()
            // A second default telephony repository is created here to supply the TelephonyManager
            // passed to TestFactory. Each createDefaultTelephonyRepository call builds a new
            // repository, so when the upload factory is created in the same pass, the default data
            // subscription is looked up twice.
            val telephonyRepository = locator.telephonyFactory().createDefaultTelephonyRepository()
            val deviceSdk = locator.deviceSdk()
            if (locator._systemClockCompat == null) {
                locator._systemClockCompat = i_2(2)
            }
            val systemClockCompat = locator._systemClockCompat!!
            val trafficStatTagger = locator.trafficStatTagger()
            val deviceStatus = locator.deviceStatus()
            val threadFactory = locator.threadFactory()
            // The LoggingThreadFactory is created from the "TUT-" string, the SDK exception
            // handler and the config repository. It is cached separately from the locator's
            // threadFactory().
            if (locator._tutLoggingThreadFactory == null) {
                val exceptionHandler = locator.sdkExceptionHandler()
                val configRepository = locator.configRepository()
                locator._tutLoggingThreadFactory = LoggingThreadFactory("TUT-", exceptionHandler, configRepository)
            }
            val tutLoggingThreadFactory = locator._tutLoggingThreadFactory!!
            // The handler thread factory receives the exception handler and the config repository
            // through its two fields after construction.
            if (locator._handlerThreadFactory == null) {
                val exceptionHandler = locator.sdkExceptionHandler()
                val configRepository = locator.configRepository()
                val handlerThreadFactory = O1_2()
                handlerThreadFactory.c = exceptionHandler
                handlerThreadFactory.r = configRepository
                locator._handlerThreadFactory = handlerThreadFactory
            }
            val handlerThreadFactory = locator._handlerThreadFactory!!
            // The video playback library selector is built from the dependency checker once per
            // locator.
            if (locator._videoPlaybackLibrarySelector == null) {
                val dependencyChecker = locator.dependencyChecker()
                locator._videoPlaybackLibrarySelector = videoplayer.PlayerComponent(dependencyChecker, 0)
            }
            val videoPlaybackLibrarySelector = locator._videoPlaybackLibrarySelector!!
            // Each player listener asks the locator for the player version provider separately.
            // The two PlayerStateListener instances differ only in their integer argument.
            val playerEventListener = PlayerEventListener(locator.playerVersionProvider())
            val firstStateListener = PlayerStateListener(locator.playerVersionProvider(), 0)
            val playerErrorListener = PlayerErrorListener(locator.playerVersionProvider())
            val secondStateListener = PlayerStateListener(locator.playerVersionProvider(), 1)
            val dependencyChecker = locator.dependencyChecker()
            val playerVersionInfo = PlayerVersionInfo(dependencyChecker)
            val playerVersionFormatter = PlayerVersionFormatter(playerVersionInfo)
            val informationExtractor = InformationExtractor()
            val informationFormatter = InformationFormatter()
            val playerInfoMapper = PlayerInfoMapper()
            val telephonyManager = telephonyRepository.telephonyManager
            locator._testFactory = TestFactory(
                context, permissionChecker, uploadProviderFactory, videoResourceGetterFactory,
                networkStateRepository, telephonyManager, deviceSdk, systemClockCompat, trafficStatTagger,
                deviceStatus, threadFactory, tutLoggingThreadFactory, handlerThreadFactory,
                videoPlaybackLibrarySelector, playerVersionFormatter, playerEventListener, informationFormatter,
                informationExtractor, playerInfoMapper, secondStateListener, firstStateListener, playerErrorListener
            )
        }
        return locator._testFactory!!
    }

    /**
     * Builds a new SendResultsJob on each call around one JobResultsUploader cached on the
     * locator. taskNames and jobType come from the createTask branch that called it.
     */
    fun createSendResultsJob(jobType: JobType, taskNames: List<String>): SendResultsJob {
        val locator = serviceLocator
        val sdkDataRepository = locator.sdkDataRepository()
        val crashReporter = locator.crashReporter()
        val dateTimeRepository = locator.dateTimeRepository()
        val jobIdFactory = getJobIdFactory()
        // The uploader is assembled once from the endpoints, job results, a sent-results
        // repository, an upload data mapper, the result data mapper, an HMAC header mapper and the
        // HTTP client provider. Its nested pieces are cached on the locator as they are created.
        if (locator._jobResultsUploader == null) {
            if (locator._endpoints == null) {
                locator._endpoints = Endpoints(locator.sdkDataRepository())
            }
            val endpoints = locator._endpoints!!
            val jobResultsRepository = locator.jobResultsRepository()
            if (locator._sentResultsRepository == null) {
                locator._sentResultsRepository = c_2(locator.dateTimeRepository())
            }
            val sentResultsRepository = locator._sentResultsRepository!!
            if (locator._uploadJobDataMapper == null) {
                locator._uploadJobDataMapper = SimpleMapper(9)
            }
            val uploadJobDataMapper = locator._uploadJobDataMapper!!
            val sendJobResultDataMapper = locator.sendJobResultDataMapper()
            if (locator._hmacHeader == null) {
                locator._hmacHeader = JsonConfigMapper(locator.crashReporter(), 22)
            }
            val hmacHeader = locator._hmacHeader!!
            val httpClientProvider = locator.httpClientProvider()
            val supportComponent = SupportComponent(3)
            locator._jobResultsUploader = JobResultsUploader(
                endpoints, jobResultsRepository, sentResultsRepository, uploadJobDataMapper,
                sendJobResultDataMapper, hmacHeader, supportComponent, httpClientProvider
            )
        }
        val jobResultsUploader = locator._jobResultsUploader!!
        val deviceRepository = locator.deviceRepository()
        val jobUsageRepository = locator.jobUsageRepository()
        val jobResultsRepository = locator.jobResultsRepository()
        val networkStateRepository = locator.networkStateRepository()
        return SendResultsJob(
            sdkDataRepository, deviceRepository, jobResultsUploader, crashReporter, dateTimeRepository,
            jobUsageRepository, jobResultsRepository, networkStateRepository, taskNames, jobType, jobIdFactory
        )
    }

    /**
     * Creates a new TelephonyRepository for one subscription; telephonyManager and subscription
     * may be null and are passed on as given. A new cell info updater, bound to the same
     * subscription, is built for each repository from the locator's cell info components.
     */
    fun createTelephonyRepository(
        telephonyManager: TelephonyManager?,
        subscription: TelephonySubscription?,
        subscriptionId: Int
    ): TelephonyRepository {
        val locator = serviceLocator
        val deviceSdk = locator.deviceSdk()
        val permissionChecker = locator.permissionChecker()
        val subscriptionRepository = locator.subscriptionRepository()
        val networkStateRepository = locator.networkStateRepository()
        val deviceStatus = locator.deviceStatus()
        val cellInfoComponents = locator.cellInfoComponents()
        val componentDeviceSdk = cellInfoComponents.deviceSdk as DeviceSdk
        val cellsRepository = cellInfoComponents.cellsRepository as com.raltatia.sdk.common.measurements.base.e_2
        val configRepository = cellInfoComponents.configRepository as b1_2
        val cellsConfig = cellInfoComponents.cellsConfig as com.raltatia.sdk.common.measurements.base.f
        val cellInfoUpdater = SdkService(subscription, cellsRepository, configRepository, componentDeviceSdk, cellsConfig)
        val phoneStateListenerFactory = locator.phoneStateListenerFactory()
        // The cell config is read when the repository is built, from configRepository().s cast to
        // Config. A value of any other type throws ClassCastException.
        val cellConfig = (locator.configRepository().s as Config).settings.cellConfig
        val contentResolver = locator.context().contentResolver
        val packageManager = locator.context().packageManager
        val connectivityManager = locator.connectivityManager()
        return TelephonyRepository(
            deviceSdk, deviceStatus, telephonyManager, permissionChecker, subscriptionRepository, subscription,
            networkStateRepository, cellInfoUpdater, phoneStateListenerFactory, subscriptionId, cellConfig,
            contentResolver, packageManager, connectivityManager
        )
    }

    /**
     * Looks up the default data subscription id, fetches the TelephonyManager registered for that
     * id (possibly null) and its TelephonySubscription, then delegates to
     * createTelephonyRepository with that id.
     */
    fun createDefaultTelephonyRepository(): TelephonyRepository {
        val locator = serviceLocator
        val telephonyManagerProvider = locator.telephonyManagerProvider()
        // The cast to SubscriptionRepository throws ClassCastException if the provider holds
        // another implementation.
        val subscriptionId =
            (telephonyManagerProvider.subscriptionRepository as SubscriptionRepository).defaultDataSubscriptionId()
        val telephonyManager = telephonyManagerProvider.telephonyManagers().get(subscriptionId) as TelephonyManager?
        val (id, manager) = Pair(subscriptionId, telephonyManager)
        return createTelephonyRepository(manager, locator.telephonySubscriptions().forSubscriptionId(id), id)
    }

    /**
     * Used by createServiceStateDetector and by the video job branch. In mode 1 the default data
     * subscription is returned even when its data is not connected.
     */
    fun dataConnectedSubscription(): TelephonySubscription? {
        val locator = serviceLocator
        // Mode 1 follows the default data subscription; otherwise the first subscription with a connected data state is used.
        if ((locator.configRepository().s as Config).settings.telephonySettings.subscriptionMode == 1) {
            return locator.telephonySubscriptions()
                .forSubscriptionId(locator.subscriptionRepository().defaultDataSubscriptionId())
        }
        // Subscriptions are checked in the iteration order of subscriptionsById. Example: if the
        // entries for ids 1 and 2 both report DATA_CONNECTED, the result is whichever of the two
        // the map yields first.
        for (subscription in locator.telephonySubscriptions().subscriptionsById.values) {
            var dataState: Int? = null
            try {
                // A subscription without a TelephonyManager leaves dataState null and is skipped,
                // the same way as one whose read throws SecurityException.
                val telephonyManager = subscription.telephonyManager
                if (telephonyManager != null) {
                    dataState = telephonyManager.dataState
                }
            } catch (e: SecurityException) {
                // Without permission the subscription is skipped.
            }
            if (dataState != null && dataState == TelephonyManager.DATA_CONNECTED) {
                return subscription
            }
        }
        // Null when no subscription reports DATA_CONNECTED, including when the map is empty.
        return null
    }

    /**
     * Returns a copy of the task for a new run, holding new job instances rebuilt by name and an
     * id replaced by the current wall-clock time in milliseconds. Two tasks prepared within the
     * same millisecond receive the same id.
     */
    fun prepareTaskForExecution(task: Task): Task {
        val locator = serviceLocator
        locator.dateTimeRepository()
        val currentTimeMillis = System.currentTimeMillis()
        val jobs = ArrayList<Job>()
        for (job in task.jobs) {
            // Jobs are rebuilt from their names through the locator's job factory, so the copy
            // holds new job objects instead of those from the previous run. A name that no longer
            // maps to a JobType is dropped from the copy.
            val freshJob = locator.jobFactory().createTaskByName(job.jobName(), task.name)
            if (freshJob != null) {
                jobs.add(freshJob)
            }
        }
        var preparedTask = task.copy(id = currentTimeMillis, jobs = jobs)
        // For event-based schedules, prepareEventBasedRun is called on the original task, not on
        // the copy. task.schedule is read only after that call, so the copied schedule includes
        // any change the call made, and isTriggeredByEvent is then set to true.
        if (task.schedule.type == ScheduleType.EVENT_BASED) {
            task.prepareEventBasedRun()
            preparedTask = preparedTask.copy(schedule = task.schedule.copy(isTriggeredByEvent = true))
        }
        return preparedTask
    }

    /**
     * Flattens a Task into a TaskEntity row. Trigger types, job names and cross-task delay groups
     * are stored as comma-joined strings, the state as its enum name and the app status mode as
     * its numeric value, and map reverses each of these. Example: jobs named A and B are stored as
     * "A,B"; a name that itself contains a comma would come back as two names.
     */
    override fun reverse(input: Task): TaskEntity {
        val id = input.id
        val executionTriggers = input.executionTriggers.joinToString(",") { it.type().name }
        val interruptionTriggers = input.interruptionTriggers.joinToString(",") { it.type().name }
        val schedule: Schedule = input.schedule
        val initialDelayMs = schedule.initialDelayMs
        val jobs = input.jobs.joinToString(",") { it.jobName() }
        val state = input.state.name
        val dataUsageLimits = input.dataUsageLimits
        val kilobytes = dataUsageLimits.kilobytes
        val appStatusMode = dataUsageLimits.appStatusMode.value
        val crossTaskDelayGroups = input.crossTaskDelayGroups.joinToString(",") { it }
        // The scm value is converted with the locator's scm config mapper; map restores it with
        // the same mapper's reverse.
        val scm = serviceLocator.scmConfigMapper().map(input.scm)
        return TaskEntity(
            id, input.name, input.dataEndpoint, executionTriggers, interruptionTriggers, initialDelayMs,
            schedule.repeatPeriodMs, schedule.spacingDelayMs, schedule.repeatCount, jobs, schedule.type,
            schedule.startTimeMs, schedule.scheduledTimeMs, schedule.lastRunTimeMs, schedule.nextRunTimeMs,
            schedule.executionCount, state, schedule.isTriggeredByEvent, schedule.isManualExecution,
            schedule.isConsentRequired, input.isNetworkIntensive, input.useCrossTaskDelay,
            input.rescheduleOnFailFromThisTaskOnwards, input.isRescheduleRequired, kilobytes,
            dataUsageLimits.days, input.excludedFromSdkDataUsageLimits, appStatusMode, crossTaskDelayGroups,
            input.priority, scm, input.wifiSsidRegex
        )
    }

    /**
     * Rebuilds a Task from a stored row, creating new Job and Trigger objects from their stored
     * names and attaching repositories from the locator. Unknown job or trigger names are dropped
     * instead of failing, so a row can load with fewer jobs or triggers than it was saved with.
     */
    override fun map(input: TaskEntity): Task {
        val id = input.id
        val executionTriggers = parseTriggers(input.executionTriggers)
        val interruptionTriggers = parseTriggers(input.interruptionTriggers)
        val schedule = Schedule(
            input.scheduleType, input.startTimeMs, input.initialDelayMs, input.repeatPeriodMs, input.repeatCount,
            input.scheduledTimeMs, input.lastRunTimeMs, input.nextRunTimeMs, input.spacingDelayMs,
            input.executionCount, input.isTriggeredByEvent, input.isManualExecution, input.isConsentRequired
        )
        val jobs = ArrayList<Job>()
        val locator = serviceLocator
        // input.jobs is split without filtering blanks. A blank piece reaches createTaskByName and
        // is kept only if JobType.fromName accepts it.
        for (jobName in input.jobs.split(",")) {
            val job = locator.jobFactory().createTaskByName(jobName, input.name)
            if (job != null) {
                jobs.add(job)
            }
        }
        val jobResultsRepository = locator.jobResultsRepository()
        // A stored state string that matches no TaskState name falls back to READY;
        // TaskState.valueOf would throw IllegalArgumentException instead.
        val state = TaskState.values().firstOrNull { it.name == input.state } ?: TaskState.READY
        val measurementRepository = locator.measurementRepository()
        val deviceRepository = locator.deviceRepository()
        val dataTrafficRepository = locator.dataTrafficRepository()
        val appStandbyRepository = locator.appStandbyRepository()
        val taskScheduler = locator.taskScheduler()
        val locationRepository = locator.locationRepository()
        val configRepository = locator.configRepository()
        val appStatusMode = AppStatusMode.fromValue(input.dataUsageLimitAppStatusMode)
        // Blank pieces are removed, so a stored "a,,b" yields the groups a and b.
        val crossTaskDelayGroups = input.crossTaskDelayGroups.split(",").filterTo(ArrayList()) { !it.isBlank() }
        val scm = locator.scmConfigMapper().reverse(input.scm)
        val deviceConnectionRepository = locator.deviceConnectionRepository()
        return Task(
            id, input.name, input.dataEndpoint, executionTriggers, interruptionTriggers, schedule, jobs,
            jobResultsRepository, measurementRepository, deviceRepository, dataTrafficRepository,
            appStandbyRepository, taskScheduler, configRepository, locationRepository, state,
            input.isNetworkIntensive, input.useCrossTaskDelay, input.isRescheduleRequired,
            input.rescheduleOnFailFromThisTaskOnwards, input.dataUsageLimitKilobytes, input.dataUsageLimitDays,
            appStatusMode, input.excludedFromSdkDataUsageLimits, crossTaskDelayGroups, input.priority, scm,
            input.wifiSsidRegex, deviceConnectionRepository
        )
    }

    /**
     * Turns a comma-joined list of trigger names into new Trigger objects through the locator's
     * trigger factory. Blank pieces are removed first, and names that TriggerType.fromValue does
     * not know are skipped. Example: "A,,B" tries A and B and keeps only those that resolve.
     */
    fun parseTriggers(value: String): ArrayList<Trigger> {
        val names = value.split(",").filterTo(ArrayList()) { !it.isBlank() }
        val triggers = ArrayList<Trigger>()
        for (name in names) {
            val triggerType = TriggerType.fromValue(name)
            val trigger = if (triggerType == null) null else serviceLocator.triggerFactory().createTriggerForType(triggerType)
            if (trigger != null) {
                triggers.add(trigger)
            }
        }
        return triggers
    }

    /**
     * Same conversion as parseTriggers for a list that is already split, but through this
     * instance's createTriggerForType instead of the locator's trigger factory. Unknown values
     * become a null type there, return null and are skipped.
     */
    fun createTriggers(rawTriggerValues: List<String>): ArrayList<Trigger> {
        val triggers = ArrayList<Trigger>()
        for (rawTriggerValue in rawTriggerValues) {
            val trigger = createTriggerForType(TriggerType.fromValue(rawTriggerValue))
            if (trigger != null) {
                triggers.add(trigger)
            }
        }
        return triggers
    }

    /**
     * The four location-settings triggers share one LocationSettingsUpdatedDataSource cached on
     * the locator and differ only in the state they wait for.
     */
    fun createLocationSettingsTrigger(state: LocationSettingsState): StateTrigger {
        val locator = serviceLocator
        if (locator._locationSettingsUpdatedDataSource == null) {
            val locationSettingsRepository = locator.locationSettingsRepository()
            locator._locationSettingsUpdatedDataSource = LocationSettingsUpdatedDataSource(locationSettingsRepository)
        }
        return StateTrigger(state, locator._locationSettingsUpdatedDataSource!!)
    }

    /**
     * Removes each trigger from the registry and stops its receiver when no remaining trigger
     * needs that receiver. Unless forceUnregister is set, a trigger is left untouched when
     * scheduled and running tasks together reference it any number of times other than exactly
     * one. That covers both another task still using it and no task referencing it at all.
     */
    fun unregisterTriggers(triggers: List<Trigger>, forceUnregister: Boolean) {
        Objects.toString(triggers)
        // Locks are taken in order: the registry first, then the task repository's lock or the
        // registry's triggers map. registerTriggers nests in the same order, and any new code that
        // reverses it could deadlock against these methods.
        synchronized(getTriggerRegistry()) {
            for (trigger in triggers) {
                val taskRepository = serviceLocator.taskRepository() as TaskRepository
                // countTriggerUsages is applied separately to the scheduled task list and the
                // running task list, and the two results are added.
                val usageCount = synchronized(taskRepository.lock) {
                    taskRepository.countTriggerUsages(taskRepository.scheduledTasks.getAll(), trigger) +
                        taskRepository.countTriggerUsages(taskRepository.getRunningTasks(), trigger)
                }
                if (usageCount != 1 && !forceUnregister) {
                    continue
                }
                val registry = getTriggerRegistry()
                synchronized(registry.triggers) {
                    // Removal is by trigger type, so the registered trigger of that type is
                    // removed even if it is a different instance.
                    registry.triggers.remove(trigger.type())
                }
                serviceLocator.receiverTypeMapper()
                // A trigger type with no receiver type skips the receiver check entirely, but it
                // still loses its subscriber below.
                val receiverType = ComponentFactory.receiverTypeFor(trigger.type())
                if (receiverType != null) {
                    val activeReceiverTypes = ArrayList<ReceiverType>()
                    // The receiver types of all triggers still registered are collected after the
                    // removal above, so the removed trigger no longer counts.
                    for (activeTrigger in getTriggerRegistry().getAll()) {
                        serviceLocator.receiverTypeMapper()
                        val activeReceiverType = ComponentFactory.receiverTypeFor(activeTrigger.type())
                        if (activeReceiverType != null) {
                            activeReceiverTypes.add(activeReceiverType)
                        }
                    }
                    // Receivers are only stopped when no remaining trigger still needs them.
                    if (!activeReceiverTypes.toSet().contains(receiverType)) {
                        serviceLocator.triggerMonitor().stopMonitoring(trigger)
                        val locationRepository = serviceLocator.locationRepository()
                        Objects.toString(trigger.type())
                        // Only LOCATION_HAS_IMPROVED has extra teardown: it stops updates on the
                        // location repository's data source. That data source must be a
                        // LocationDataSource, or the cast throws.
                        when (trigger.type()) {
                            TriggerType.LOCATION_HAS_IMPROVED ->
                                (locationRepository.locationDataSource as LocationDataSource).stopUpdates()
                            else -> Objects.toString(trigger.type())
                        }
                    }
                }
                // Clearing the subscriber detaches the data source from the scheduler's trigger
                // subscriber. This runs for every trigger that passed the usage check, whether or
                // not its receiver was stopped.
                trigger.dataSource.setSubscriber(null)
            }
        }
    }

    companion object {
        @JvmStatic
        fun manualJobName(name: String): String = ("manual-sdk-job-" + name).lowercase(Locale.US)

        /**
         * After the registry check, every trigger passed in is monitored and given the scheduler's
         * trigger subscriber. This includes a trigger whose type already held a registry slot from
         * an earlier trigger.
         */
        @JvmStatic
        fun registerTriggers(factory: TelephonyFactory, triggers: List<Trigger>) {
            // Triggers are added to the TriggerRegistry only once per type.
            synchronized(factory.getTriggerRegistry()) {
                for (trigger in triggers) {
                    val registry = factory.getTriggerRegistry()
                    // The check and the insert each take the triggers map's lock separately. Both
                    // run under the registry lock held above, so no other registerTriggers or
                    // unregisterTriggers call can insert the same type in between.
                    val isRegistered = synchronized(registry.triggers) {
                        registry.triggers[trigger.type()] != null
                    }
                    if (!isRegistered) {
                        val registryToUpdate = factory.getTriggerRegistry()
                        synchronized(registryToUpdate.triggers) {
                            registryToUpdate.triggers[trigger.type()] = trigger
                        }
                    }

                    factory.serviceLocator.triggerMonitor().startMonitoring(trigger)
                    val locationRepository = factory.serviceLocator.locationRepository()
                    Objects.toString(trigger.type())
                    when (trigger.type()) {
                        // As in unregisterTriggers, LOCATION_HAS_IMPROVED also starts location
                        // updates; the cast to LocationDataSource throws if the repository holds
                        // another type.
                        TriggerType.LOCATION_HAS_IMPROVED ->
                            (locationRepository.locationDataSource as LocationDataSource).startUpdates()
                        else -> Objects.toString(trigger.type())
                    }

                    // An existing subscriber is kept, so a data source shared by several triggers
                    // is wired to the scheduler's subscriber only once.
                    if (trigger.dataSource.getSubscriber() == null) {
                        trigger.dataSource.setSubscriber(
                            factory.serviceLocator.schedulerComponent().triggerSubscriber as TriggerSubscriber
                        )
                    }
                }
            }
        }
    }

    /**
     * Creates a new Trigger for a type and returns null for a null type. Most trigger kinds reuse
     * a data source cached on the locator, so triggers of related types share one source. A branch
     * number with no case throws NoWhenBranchMatchedException.
     */
    fun createTriggerForType(triggerType: TriggerType?): Trigger? {
        // Branch numbers come from the compiled switch mapping of the trigger types.
        val branch = if (triggerType == null) -1 else TriggerTypeMappings.`$EnumSwitchMapping$0`[triggerType.ordinal]
        val locator = serviceLocator
        return when (branch) {
            -1 -> null

            // Branches 1, 29 and 30 all build an AppLifecycleTrigger over the same lifecycle data
            // source and differ only in the integer argument: 2, 1 and 0.
            1 -> AppLifecycleTrigger(appLifecycleTriggerDataSource(), 2)

            2 -> {
                val state = CellularState.CONNECTED
                StateTrigger(state, cellularConnectedStateTriggerDataSource())
            }

            3 -> {
                val state = CellularState.DISCONNECTED
                StateTrigger(state, cellularConnectedStateTriggerDataSource())
            }

            4 -> {
                val state = WifiState.CONNECTED
                WifiStateTrigger(state, wifiConnectedStateTriggerDataSource(), null)
            }

            // Only the connected-to-SSID trigger gets the cached SSID matcher; the other Wi-Fi
            // state triggers pass null in its place.
            5 -> {
                val state = WifiState.CONNECTED_TO_SSID
                val dataSource = wifiConnectedStateTriggerDataSource()
                if (locator._wifiSsidMatcher == null) {
                    locator._wifiSsidMatcher = ComponentFactory(5)
                }
                WifiStateTrigger(state, dataSource, locator._wifiSsidMatcher!!)
            }

            6 -> {
                val state = WifiState.DISCONNECTED
                WifiStateTrigger(state, wifiConnectedStateTriggerDataSource(), null)
            }

            7 -> {
                val state = WifiOnOffState.ON
                StateTrigger(state, wifiOnOffTriggerDataSource())
            }

            8 -> {
                val state = WifiOnOffState.OFF
                StateTrigger(state, wifiOnOffTriggerDataSource())
            }

            // Power, battery and screen triggers take their data sources from locator getters
            // rather than from fields this class fills.
            9 -> {
                val state = PowerState.CONNECTED
                StateTrigger(state, locator.powerStateTriggerDataSource())
            }

            10 -> {
                val state = PowerState.DISCONNECTED
                StateTrigger(state, locator.powerStateTriggerDataSource())
            }

            // Boot, shutdown and Wi-Fi scan events each get their own
            // SystemEventTriggerDataSource. The sources are told apart by their integer argument
            // and cached in separate locator fields.
            11 -> {
                if (locator._deviceBootTriggerDataSource == null) {
                    locator._deviceBootTriggerDataSource = SystemEventTriggerDataSource(0)
                }
                EventTrigger(locator._deviceBootTriggerDataSource!!)
            }

            12 -> {
                if (locator._deviceShutdownTriggerDataSource == null) {
                    locator._deviceShutdownTriggerDataSource = SystemEventTriggerDataSource(1)
                }
                // The shutdown trigger uses the two-argument EventTrigger constructor with a zero
                // byte; the boot trigger above uses the one-argument form.
                EventTrigger(locator._deviceShutdownTriggerDataSource!!, 0.toByte())
            }

            13 -> {
                val state = BatteryState.LOW
                StateTrigger(state, locator.batteryStateTriggerDataSource())
            }

            14 -> {
                val state = BatteryState.OK
                StateTrigger(state, locator.batteryStateTriggerDataSource())
            }

            15 -> {
                val state = ScreenState.SCREEN_ON
                StateTrigger(state, locator.screenStateTriggerDataSource())
            }

            16 -> {
                val state = ScreenState.SCREEN_OFF
                StateTrigger(state, locator.screenStateTriggerDataSource())
            }

            in 17..22 -> {
                // The range branches find the enum constant whose triggerType equals the requested
                // type. first throws NoSuchElementException when no constant matches, so each enum
                // must cover every type its range can reach.
                val audioState = AudioState.values().first { it.triggerType == triggerType }
                // One audio data source per locator, built over the AudioManager, the device SDK
                // and the background executor, serves all six audio triggers.
                if (locator._audioStateTriggerDataSource == null) {
                    val audioManager = locator.audioManager()
                    val deviceSdk = locator.deviceSdk()
                    val executor = locator.backgroundExecutor()
                    locator._audioStateTriggerDataSource = AudioStateTriggerDataSource(audioManager, deviceSdk, executor)
                }
                StateTrigger(audioState, locator._audioStateTriggerDataSource!!)
            }

            23 -> {
                val state = LocationState.LOCATION_HAS_IMPROVED
                // The improved-location and expired-location triggers use separate data sources,
                // both built from the location repository and the location validator.
                if (locator._locationHasImprovedDataSource == null) {
                    val locationRepository = locator.locationRepository()
                    val locationValidator = locator.locationValidator()
                    locator._locationHasImprovedDataSource =
                        LocationHasImprovedDataSource(locationRepository, locationValidator)
                }
                StateTrigger(state, locator._locationHasImprovedDataSource!!)
            }

            24 -> {
                val state = LocationState.LOCATION_EXPIRED
                if (locator._locationExpiredDataSource == null) {
                    val locationRepository = locator.locationRepository()
                    val locationValidator = locator.locationValidator()
                    locator._locationExpiredDataSource = LocationExpiredDataSource(locationRepository, locationValidator)
                }
                StateTrigger(state, locator._locationExpiredDataSource!!)
            }

            25 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_ENABLED_MANDATORY)

            26 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_ENABLED_OPTIONAL)

            27 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_DISABLED_MANDATORY)

            28 -> createLocationSettingsTrigger(LocationSettingsState.LOCATION_DISABLED_OPTIONAL)

            29 -> AppLifecycleTrigger(appLifecycleTriggerDataSource(), 1)

            30 -> AppLifecycleTrigger(appLifecycleTriggerDataSource(), 0)

            in 31..35 -> {
                // The app standby bucket triggers share one TriggerDataSource built over the app
                // standby repository.
                val appBucketState = AppBucketState.values().first { it.triggerType == triggerType }
                if (locator._appBucketTriggerDataSource == null) {
                    val appStandbyRepository = locator.appStandbyRepository()
                    locator._appBucketTriggerDataSource = TriggerDataSource(appStandbyRepository)
                }
                StateTrigger(locator._appBucketTriggerDataSource!!, appBucketState)
            }

            in 36..48 -> {
                // Telephony event triggers use the locator's telephony trigger data source
                // directly.
                val telephonyEvent = TelephonyEvent.values().first { it.triggerType == triggerType }
                StateTrigger(telephonyEvent, locator.telephonyTriggerDataSource())
            }

            in 49..53 -> {
                val cellState = CellState.values().first { it.triggerType == triggerType }
                // The cell trigger source is built over a new default telephony repository and
                // keeps that repository afterwards. It therefore follows the default data
                // subscription as it was when the source was first created.
                if (locator._cellTriggerDataSource == null) {
                    val telephonyRepository = locator.telephonyFactory().createDefaultTelephonyRepository()
                    locator._cellTriggerDataSource = TriggerDataSource(telephonyRepository)
                }
                StateTrigger(cellState, locator._cellTriggerDataSource!!)
            }

            in 54..55 -> {
                val connectionState = NetworkConnectionState.values().first { it.triggerType == triggerType }
                // The connection source is chosen once: one driven by network callbacks and the
                // callback registry on Nougat or above, or one driven by broadcasts on the
                // application context below that. Both kinds are cached in the same field.
                if (locator._networkConnectedTriggerDataSource == null) {
                    val dataSource: NetworkConnectedTriggerDataSource
                    if (locator.deviceSdk().isNougatOrAbove()) {
                        val networkStateRepository = locator.networkStateRepository()
                        val networkCallbackMonitor = locator.networkCallbackMonitor()
                        val networkCallbackRegistry = locator.networkCallbackRegistry()
                        dataSource = NetworkCallbackTriggerDataSource(
                            networkStateRepository, networkCallbackMonitor, networkCallbackRegistry
                        )
                    } else {
                        val networkStateRepository = locator.networkStateRepository()
                        val networkCallbackMonitor = locator.networkCallbackMonitor()
                        val applicationContext = locator.context().applicationContext
                        dataSource = NetworkBroadcastTriggerDataSource(
                            networkStateRepository, networkCallbackMonitor, applicationContext
                        )
                    }
                    locator._networkConnectedTriggerDataSource = dataSource
                }
                StateTrigger(connectionState, locator._networkConnectedTriggerDataSource!!)
            }

            56 -> {
                val changeState = ConnectionChangeState.values().first { it.triggerType == triggerType }
                // The connection-changed source casts the device connection repository to
                // DeviceConnectionRepository; any other implementation throws ClassCastException.
                if (locator._connectionChangedTriggerDataSource == null) {
                    val deviceConnectionRepository =
                        locator.deviceConnectionRepository() as DeviceConnectionRepository
                    val networkStateRepository = locator.networkStateRepository()
                    val networkCallbackMonitor = locator.networkCallbackMonitor()
                    locator._connectionChangedTriggerDataSource = ConnectionChangedTriggerDataSource(
                        deviceConnectionRepository, networkStateRepository, networkCallbackMonitor
                    )
                }
                EventTrigger(changeState, locator._connectionChangedTriggerDataSource!!)
            }

            // Wi-Fi scan availability is an event trigger with its own system event data source.
            57 -> {
                val state = WifiScanState.WIFI_SCAN_AVAILABLE
                if (locator._wifiScanTriggerDataSource == null) {
                    locator._wifiScanTriggerDataSource = SystemEventTriggerDataSource(2)
                }
                EventTrigger(state, locator._wifiScanTriggerDataSource!!)
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Writes a JobConfig in the JSON layout parseJobConfig reads: scalar fields, a nested schedule
     * object, string arrays for jobs, triggers and delay groups, and optional config_overrides,
     * data_usage_limits and wifi_ssid_regex entries. The keys written here must match the keys
     * parsed there for a config to survive a round trip.
     */
    fun serializeJobConfig(jobConfig: JobConfig): JSONObject =
        JSONObject().apply {
            put("name", jobConfig.name)
            put("data_endpoint", jobConfig.dataEndpoint)
            val locator = serviceLocator
            // The schedule config JSON mapper is created here only to supply the crash reporter
            // used if building the schedule object fails.
            if (locator._scheduleConfigJsonMapper == null) {
                locator._scheduleConfigJsonMapper = JsonConfigMapper(locator.crashReporter(), 12)
            }
            val scheduleConfigJsonMapper = locator._scheduleConfigJsonMapper!!
            val schedule = jobConfig.schedule
            // If filling the schedule throws JSONException, the exception goes to
            // JsonErrors.reportAndCreateEmpty and its return value is used, so serialization
            // continues.
            val scheduleJson = try {
                JSONObject().apply {
                    put("initial_delay_in_ms", schedule.initialDelayInMs)
                    put("repeat_period_in_ms", schedule.repeatPeriodInMs)
                    put("spacing_delay_in_ms", schedule.spacingDelayInMs)
                    put("repeat_count", schedule.repeatCount)
                    put("manual_execution", schedule.manualExecution)
                    put("consent_required", schedule.consentRequired)
                    put("schedule_type", schedule.scheduleType)
                }
            } catch (e: JSONException) {
                JsonErrors.reportAndCreateEmpty(scheduleConfigJsonMapper.crashReporter, e)
            }
            put("schedule", scheduleJson)

            put("jobs", JsonUtils.toJsonArray(jobConfig.jobs))
            put("execution_triggers", JsonUtils.toJsonArray(jobConfig.executionTriggers))
            put("interruption_triggers", JsonUtils.toJsonArray(jobConfig.interruptionTriggers))
            put("is_network_intensive", jobConfig.isNetworkIntensive)
            put("use_cross_task_delay", jobConfig.useCrossTaskDelay)
            put("reschedule_on_fail_from_this_task_onwards", jobConfig.rescheduleOnFailFromThisTaskOnwards)

            // Config overrides are written only when the serialized SdkConfig has at least one
            // key. Otherwise parseJobConfig finds no config_overrides and leaves sdkConfig null.
            SdkConfigMapper.toJson(
                locator.sdkConfigMapper(),
                jobConfig.sdkConfig
            ).takeIf { it.length() > 0 }?.let {
                put("config_overrides", it)
            }

            if (locator._dataUsageLimitsMapper == null) {
                locator._dataUsageLimitsMapper = DateTimeRepository(2)
            }
            val dataUsageLimit = jobConfig.dataUsageLimit
            // On JSONException the limits become an empty object, which the length check below
            // leaves out; parseJobConfig then keeps its fallback limits.
            val dataUsageLimitJson = try {
                JSONObject().apply {
                    put("kilobytes", dataUsageLimit.kilobytes)
                    put("days", dataUsageLimit.days)
                    put("app_status_mode", dataUsageLimit.appStatusMode.value)
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            dataUsageLimitJson.takeIf {
                it.length() > 0
            }?.let {
                put("data_usage_limits", it)
            }

            put("excluded_from_sdk_data_usage_limits", jobConfig.excludeFromSdkLimits)

            put("cross_task_delay_groups", JsonUtils.toJsonArray(jobConfig.crossTaskDelayGroups))

            put("priority", jobConfig.priority)

            // wifi_ssid_regex is written only when it is non-null, matching parseJobConfig, which
            // turns a missing value into null.
            JsonUtils.putIfNotNull(this, "wifi_ssid_regex", jobConfig.wifiSsidRegex)
        }

    /**
     * Reads a JobConfig from JSON and returns null when the jobs array is empty. Keys read with
     * get (jobs, schedule, name, execution_triggers, interruption_triggers) are required, and a
     * missing one throws JSONException to the caller. Keys read with opt take the defaults shown.
     */
    fun parseJobConfig(
        jsonObject: JSONObject,
        fallbackSdkConfig: SdkConfig?,
        fallbackDataUsageLimits: DataUsageLimits
    ): JobConfig? {
        var dataUsageLimit = fallbackDataUsageLimits
        // getJSONArray throws JSONException if jobs is missing or is not an array; this happens
        // before any locator work.
        val jobs = JsonUtils.toStringList(jsonObject.getJSONArray("jobs"))
        if (jobs.isEmpty()) return null

        val locator = serviceLocator
        if (locator._scheduleConfigJsonMapper == null) {
            val crashReporter = locator.crashReporter()
            locator._scheduleConfigJsonMapper = JsonConfigMapper(crashReporter, 12)
        }
        // schedule is required and read outside the try below, so a missing schedule object
        // propagates JSONException instead of falling back to defaults.
        val scheduleJson = jsonObject.getJSONObject("schedule")
        // Missing schedule fields take defaults: delays and period 0, repeat count -1, manual
        // execution off, consent required and type ROLLING_WINDOW. Example:
        // {"repeat_period_in_ms": 60000} gives a period of 60000 with every other field at its
        // default.
        val schedule = try {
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
            // On JSONException the exception is reported and the same all-default schedule is
            // used.
            SdkService.reportException(e)
            ScheduleConfig(0L, 0L, -1, false, true, "ROLLING_WINDOW", 0L)
        }

        // Only parse and map the config overrides if they are set
        val configOverrides = jsonObject.optJSONObject("config_overrides")
        val sdkConfig = if (configOverrides == null) {
            null
        } else {
            // Overrides are mapped against fallbackSdkConfig. Without a config_overrides object,
            // sdkConfig stays null instead of taking the fallback.
            locator.sdkConfigMapper().fromJson(configOverrides, fallbackSdkConfig, false)
        }
        val name = jsonObject.getString("name")
        // data_endpoint is optional and defaults to an empty string, while name is required.
        val dataEndpoint = jsonObject.optString("data_endpoint", "")
        val executionTriggers = JsonUtils.toStringList(jsonObject.getJSONArray("execution_triggers"))
        val interruptionTriggers = JsonUtils.toStringList(jsonObject.getJSONArray("interruption_triggers"))
        val isNetworkIntensive = jsonObject.optBoolean("is_network_intensive", false)
        val useCrossTaskDelay = jsonObject.optBoolean("use_cross_task_delay", false)
        val rescheduleOnFailFromThisTaskOnwards = jsonObject.optString(
            "reschedule_on_fail_from_this_task_onwards",
            ""
        )

        if (locator._dataUsageLimitsMapper == null) {
            locator._dataUsageLimitsMapper = DateTimeRepository(2)
        }
        // Each limit field falls back separately to fallbackDataUsageLimits. Example:
        // {"kilobytes": 500} with a fallback of 30 days gives 500 kilobytes over 30 days with the
        // fallback app status mode. A missing data_usage_limits object throws inside the try, and
        // the whole fallback is kept.
        try {
            val dataUsageLimitJson = jsonObject.getJSONObject("data_usage_limits")
            val kilobytes = JsonUtils.optLongOrNull(dataUsageLimitJson, "kilobytes")
            val limitKilobytes = kilobytes ?: fallbackDataUsageLimits.kilobytes
            val days = JsonUtils.optLongOrNull(dataUsageLimitJson, "days")
            val limitDays = days ?: fallbackDataUsageLimits.days
            val appStatusModeValue = JsonUtils.optIntOrNull(dataUsageLimitJson, "app_status_mode")
            val appStatusMode = if (appStatusModeValue != null) {
                AppStatusMode.fromValue(appStatusModeValue)
            } else {
                fallbackDataUsageLimits.appStatusMode
            }
            dataUsageLimit = DataUsageLimits(limitKilobytes, limitDays, appStatusMode)
        } catch (e: JSONException) {
            // Missing or malformed limits keep the fallback limits.
        }

        val excludeFromSdkLimits = jsonObject.optBoolean("excluded_from_sdk_data_usage_limits", false)
        // A missing cross_task_delay_groups array yields an empty list instead of an error.
        val crossTaskDelayGroups = jsonObject.optJSONArray("cross_task_delay_groups")?.let {
            JsonUtils.toStringList(it)
        } ?: emptyList()
        // priority defaults to 0 when absent, because optInt without a fallback returns 0.
        val priority = jsonObject.optInt("priority")
        // A missing or empty wifi_ssid_regex becomes null, the same state serializeJobConfig
        // leaves out.
        val wifiSsidRegex = jsonObject.optString("wifi_ssid_regex").takeIf { it.isNotEmpty() }

        return JobConfig(
            name, dataEndpoint, schedule, jobs, executionTriggers, interruptionTriggers, isNetworkIntensive,
            useCrossTaskDelay, rescheduleOnFailFromThisTaskOnwards, sdkConfig, dataUsageLimit,
            excludeFromSdkLimits, crossTaskDelayGroups, priority, wifiSsidRegex
        )
    }
}
