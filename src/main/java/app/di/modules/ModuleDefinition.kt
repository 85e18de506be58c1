package app.di.modules

import android.os.Build
import android.telephony.TelephonyManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.coverage.NetworkTypeFormatter
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import app.database.SpeedTestDao
import app.filter.SdkEntryPoint
import app.lambdas.ScopeResolver
import app.mapstats.MapAndStatsViewModel
import app.networks.ApplicationCache
import app.networks.CacheContract
import app.networks.NetworkListParser
import app.performance.PerformanceConfig
import app.remoteconfig.RemoteConfigManager
import app.speedtest.ServerConfigRepository
import connection.ConnectionConfig
import connectivity.ConnectivityTracker
import coveragemap.presentation.CoverageMapViewModel
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import location.LocationClient
import locationapi.LocationCallbackHolder
import locationapi.LocationRequestFactory
import locationdata.LocationRepository
import locationsettings.LocationSettingsDataSource
import maps.GoogleMapManager
import maps.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.sdk.SdkManager
import okhttp3.g_2
import okhttp3.w_2
import okhttp3.x_2
import parameters.ModuleContext
import permissions.PermissionChecker
import playservices.PlayServicesVersion
import proxy.ProxyUtils
import qualifiers.ComponentType
import reachability.ConnectivityChecker
import results.ResultsRepository
import retry.RetryPolicy
import runner.SpeedTestRunner
import tasks.JsonParser
import throttling.NetworkEventLogger
import throttling.ThrottleController
import ui.AppUtils

// One class for all definitions; arity selects which instance is built.
class ModuleDefinition(val arity: Int) : Function2<ScopeResolver, ModuleContext, Any?> {

    /**
     * Builds one instance per call, chosen by arity; dependencies come from the resolver, so each
     * branch depends on its types being registered there.
     */
    override fun invoke(p1: ScopeResolver, p2: ModuleContext): Any? {
        // Read once per call for every branch, though only the location-client branches use these
        // two values.
        val networkDetector = LocationClient.networkDetector
        val locationPriority = LocationCallbackHolder.locationPriority
        return when (arity) {
            0 -> {
                val apiClient: x_2 = p1.resolve(null, null, x_2::class)
                val connectivityChecker: ConnectivityChecker = p1.resolve(null, null, ConnectivityChecker::class)
                NetworkListParser(apiClient, connectivityChecker)
            }
            1 -> {
                val application = io.sentry.config.a_2.b(p1)
                LocationSettingsDataSource(application)
            }
            2 -> {
                val application = io.sentry.config.a_2.b(p1)
                ApplicationCache(application)
            }
            3 -> {
                val permissionChecker: PermissionChecker = p1.resolve(null, null, PermissionChecker::class)
                val locationRepository: LocationRepository = p1.resolve(null, null, LocationRepository::class)
                val cacheContract: CacheContract = p1.resolve(null, null, CacheContract::class)
                // Two NetworkTypeFormatter instances are told apart only by qualifier; swapping
                // the names swaps their roles in the view model.
                val selectedNetworkTypeMapper: NetworkTypeFormatter =
                    p1.resolve(ComponentType("selected-network-type-mapper"), null, NetworkTypeFormatter::class)
                val networkListParser: NetworkListParser = p1.resolve(null, null, NetworkListParser::class)
                val networkTypeRequestMapper: NetworkTypeFormatter =
                    p1.resolve(ComponentType("network-type-request-mapper"), null, NetworkTypeFormatter::class)
                val locationSettingsDataSource: LocationSettingsDataSource =
                    p1.resolve(null, null, LocationSettingsDataSource::class)
                val remoteConfigManager: RemoteConfigManager = p1.resolve(null, null, RemoteConfigManager::class)
                // Argument order differs from the resolve order above: request mapper comes before
                // the network list parser.
                CoverageMapViewModel(
                    permissionChecker,
                    locationRepository,
                    cacheContract,
                    selectedNetworkTypeMapper,
                    networkTypeRequestMapper,
                    networkListParser,
                    locationSettingsDataSource,
                    remoteConfigManager
                )
            }
            4 -> {
                val versionName: String = AppUtils.getVersionNameFromManifest(io.sentry.config.a_2.b(p1))
                // Resolved untyped and cast, so a wrong registration fails here with
                // ClassCastException.
                val sdkManager = p1.resolve<Any?>(null, null, SdkManager::class) as SdkManager
                val sdkConfigId = SdkEntryPoint.getSdkConfigId(sdkManager.raltaTiaSdk.context)
                // The model string is URL-encoded here so it can be placed into tile URLs without
                // further escaping.
                val model: String = URLEncoder.encode(Build.MODEL, "UTF-8")
                val apiLevel = Build.VERSION.SDK_INT
                DeviceInfo(versionName, sdkConfigId, model, apiLevel)
            }
            5 -> {
                val deviceInfo: DeviceInfo = p1.resolve(null, null, DeviceInfo::class)
                TileUrlFactory(deviceInfo)
            }
            6 -> {
                val tileUrlFactory: TileUrlFactory = p1.resolve(null, null, TileUrlFactory::class)
                TileUrlHolder(tileUrlFactory)
            }
            7 -> {
                val tileUrlHolder: TileUrlHolder = p1.resolve(null, null, TileUrlHolder::class)
                TileRenderer(tileUrlHolder)
            }
            8 -> {
                val tileRenderer: TileRenderer = p1.resolve(null, null, TileRenderer::class)
                NetworkTileProvider(tileRenderer)
            }
            // Formatter mode 1 and mode 0 back the two qualified formatter definitions.
            9 -> NetworkTypeFormatter(1)
            10 -> NetworkTypeFormatter(0)
            11 -> GoogleMapManager(io.sentry.config.a_2.b(p1))
            12 -> {
                val permissionChecker: PermissionChecker = p1.resolve(null, null, PermissionChecker::class)
                val locationRepository: LocationRepository = p1.resolve(null, null, LocationRepository::class)
                val locationDataSource: LocationSettingsDataSource =
                    p1.resolve(null, null, LocationSettingsDataSource::class)
                val preferencesManager: PreferencesManager = p1.resolve(null, null, PreferencesManager::class)
                val serverConfigRepository: ServerConfigRepository =
                    p1.resolve(null, null, ServerConfigRepository::class)
                MapAndStatsViewModel(
                    permissionChecker,
                    locationRepository,
                    locationDataSource,
                    preferencesManager,
                    serverConfigRepository
                )
            }
            13 -> ThrottleController()
            14 -> NetworkEventLogger()
            15 -> {
                val connectionConfig = ConnectionConfig()
                // Retry policy must be attached before the config is handed to the results
                // repository.
                connectionConfig.retryPolicy = RetryPolicy()
                connectionConfig
            }
            16 -> JsonParser()
            17 -> {
                val application = io.sentry.config.a_2.b(p1)
                ConnectivityTracker(application)
            }
            18 -> {
                val connectivityTracker: ConnectivityTracker = p1.resolve(null, null, ConnectivityTracker::class)
                SpeedTestRunner(connectivityTracker)
            }
            19 -> {
                val speedTestRunner: SpeedTestRunner = p1.resolve(null, null, SpeedTestRunner::class)
                val jsonParser: JsonParser = p1.resolve(null, null, JsonParser::class)
                val throttleController: ThrottleController = p1.resolve(null, null, ThrottleController::class)
                val networkEventLogger: NetworkEventLogger = p1.resolve(null, null, NetworkEventLogger::class)
                val connectionConfig: ConnectionConfig = p1.resolve(null, null, ConnectionConfig::class)
                ResultsRepository(speedTestRunner, jsonParser, throttleController, networkEventLogger, connectionConfig)
            }
            20 -> {
                val builder = w_2()
                val seconds = TimeUnit.SECONDS
                // Both timeouts are set from the same seconds-based duration.
                builder.u = ProxyUtils.toDuration(seconds)
                builder.t = ProxyUtils.toDuration(seconds)
                // External cache dir may be null when external storage is unavailable; File then
                // resolves "meteor" as a relative path.
                val externalCacheDir = io.sentry.config.a_2.c(p1).externalCacheDir
                val cacheDir = File(externalCacheDir, "meteor")
                // 10485760 bytes is a 10 MiB disk cache in an external cache subfolder named
                // "meteor".
                builder.i = g_2(cacheDir, 10485760)
                x_2(builder)
            }
            21 -> {
                val application = io.sentry.config.a_2.b(p1)
                val version = PlayServicesVersion.version
                val requestFactory = LocationRequestFactory.INSTANCE
                LocationClient(application, networkDetector, locationPriority, requestFactory)
            }
            // The DAO comes from the database's own singleton, so repeated resolution shares one
            // database.
            22 -> SpeedTestDatabase.getInstance(io.sentry.config.a_2.c(p1)).speedTestDao()
            23 -> DeviceSdkInfo(0)
            24 -> {
                val speedTestDao: SpeedTestDao = p1.resolve(null, null, SpeedTestDao::class)
                ServerConfigRepository(speedTestDao)
            }
            25 -> {
                // Casting softly means a context without the phone service yields null instead of
                // throwing.
                val service = io.sentry.config.a_2.b(p1).getSystemService("phone")
                // Callers resolving TelephonyManager must handle a null definition.
                if (service is TelephonyManager) service else null
            }
            26 -> PreferencesManager.create()
            27 -> {
                val context = io.sentry.config.a_2.c(p1)
                val deviceSdkInfo: DeviceSdkInfo = p1.resolve(null, null, DeviceSdkInfo::class)
                PermissionChecker(context, deviceSdkInfo)
            }
            28 -> {
                val context = io.sentry.config.a_2.c(p1)
                val version = PlayServicesVersion.version
                val requestFactory = LocationRequestFactory.INSTANCE
                // A fresh LocationClient is built for this repository instead of resolving the one
                // from definition 21.
                val locationClient = LocationClient(context, networkDetector, locationPriority, requestFactory)
                val permissionChecker: PermissionChecker = p1.resolve(null, null, PermissionChecker::class)
                LocationRepository(locationClient, permissionChecker)
            }
            else -> {
                // Any arity above 28 falls through to PerformanceConfig.
                val application = io.sentry.config.a_2.b(p1)
                PerformanceConfig(application)
            }
        }
    }
}
