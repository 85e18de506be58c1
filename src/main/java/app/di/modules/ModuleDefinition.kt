/*
 * Builds every object the dependency container hands out, with one Function2 per definition told
 * apart by its arity number. Each branch pulls its dependencies from the passed Koin scope by
 * class, sometimes with a string qualifier, then constructs and returns one instance, so a branch
 * works only once the definitions it asks for are registered. Several branches chain: DeviceInfo
 * feeds TileUrlFactory, then TileUrlHolder, TileRenderer and NetworkTileProvider, while the
 * speed-test branches feed ResultsRepository. The parameter holder is never read.
 */
package app.di.modules

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidApplication
import android.os.Build
import android.telephony.TelephonyManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.coverage.NetworkTypeFormatter
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import app.database.SpeedTestDao
import app.filter.SdkEntryPoint
import org.koin.core.scope.Scope as ScopeResolver
import app.mapstats.MapAndStatsViewModel
import app.networks.ApplicationCache
import app.networks.CacheContract
import app.networks.NetworkListParser
import app.performance.PerformanceConfig
import app.remoteconfig.RemoteConfigManager
import app.speedtest.ServerConfigRepository
import app.datastore.ConnectionConfig
import app.speedtest.jobresult.ConnectivityTracker
import coveragemap.presentation.CoverageMapViewModel
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.LocationServices
import locationdata.LocationRepository
import locationsettings.LocationSettingsDataSource
import maps.GoogleMapManager
import prefs.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.consent.ConsentManager as SdkManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder as ModuleContext
import permissions.PermissionChecker
import org.koin.core.qualifier.StringQualifier as ComponentType
import com.squareup.moshi.Moshi as ConnectivityChecker
import app.session.ResultsRepository
import engine.TestResult as RetryPolicy
import runner.SpeedTestRunner
import tasks.JsonParser
import throttling.NetworkEventLogger
import throttling.ThrottleController
import ui.AppUtils

// One class for all definitions; arity selects which instance is built.
class ModuleDefinition(val arity: Int) : Function2<ScopeResolver, ModuleContext, Any?> {

    /**
     * Returns Any? so the container casts the result to the declared type; an arity outside 0 to
     * 28, negative ones included, falls to the else branch and yields PerformanceConfig.
     */
    override fun invoke(p1: ScopeResolver, p2: ModuleContext): Any? {
        return when (arity) {
            0 -> {
                // A null qualifier and null parameters ask the scope for the unqualified
                // definition of that class.
                val apiClient: OkHttpClient = p1.get(OkHttpClient::class, null, null)
                val connectivityChecker: ConnectivityChecker = p1.get(ConnectivityChecker::class, null, null)
                NetworkListParser(apiClient, connectivityChecker)
            }
            1 -> {
                val application = p1.androidApplication()
                LocationSettingsDataSource(application)
            }
            2 -> {
                val application = p1.androidApplication()
                ApplicationCache(application)
            }
            3 -> {
                val permissionChecker: PermissionChecker = p1.get(PermissionChecker::class, null, null)
                val locationRepository: LocationRepository = p1.get(LocationRepository::class, null, null)
                val cacheContract: CacheContract = p1.get(CacheContract::class, null, null)
                // The two NetworkTypeFormatter lookups differ only by qualifier string, which must
                // match the names the definitions were registered under.
                val selectedNetworkTypeMapper: NetworkTypeFormatter =
                    p1.get(NetworkTypeFormatter::class, ComponentType("selected-network-type-mapper"), null)
                val networkListParser: NetworkListParser = p1.get(NetworkListParser::class, null, null)
                val networkTypeRequestMapper: NetworkTypeFormatter =
                    p1.get(NetworkTypeFormatter::class, ComponentType("network-type-request-mapper"), null)
                val locationSettingsDataSource: LocationSettingsDataSource =
                    p1.get(LocationSettingsDataSource::class, null, null)
                val remoteConfigManager: RemoteConfigManager = p1.get(RemoteConfigManager::class, null, null)
                // Both formatters have the same type, so swapping them would still compile; the
                // selected-network-type mapper goes first and the request mapper second, with
                // networkListParser after them.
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
                val versionName: String = AppUtils.getAppVersion(p1.androidApplication())
                // The generic call returns Any? and the cast throws ClassCastException if the
                // resolved object is not a SdkManager.
                val sdkManager = p1.get<Any?>(SdkManager::class, null, null) as SdkManager
                val sdkConfigId = SdkEntryPoint.getSdkConfigId(sdkManager.raltaTiaSdk.context)
                // Percent-encodes the model name for use in a URL, for example "Pixel 7" becomes
                // "Pixel+7".
                val model: String = URLEncoder.encode(Build.MODEL, "UTF-8")
                val apiLevel = Build.VERSION.SDK_INT
                DeviceInfo(versionName, sdkConfigId, model, apiLevel)
            }
            5 -> {
                // Arities 5 to 8 form one chain: each resolves the instance the previous arity
                // built, ending in the tile provider.
                val deviceInfo: DeviceInfo = p1.get(DeviceInfo::class, null, null)
                TileUrlFactory(deviceInfo)
            }
            6 -> {
                val tileUrlFactory: TileUrlFactory = p1.get(TileUrlFactory::class, null, null)
                TileUrlHolder(tileUrlFactory)
            }
            7 -> {
                val tileUrlHolder: TileUrlHolder = p1.get(TileUrlHolder::class, null, null)
                TileRenderer(tileUrlHolder)
            }
            8 -> {
                val tileRenderer: TileRenderer = p1.get(TileRenderer::class, null, null)
                NetworkTileProvider(tileRenderer)
            }
            // The one formatter backs both qualified definitions: display text and request codes.
            9 -> NetworkTypeFormatter
            10 -> NetworkTypeFormatter
            // GoogleMapManager gets the Application instance, not the plain context some other
            // branches use.
            11 -> GoogleMapManager(p1.androidApplication())
            12 -> {
                val permissionChecker: PermissionChecker = p1.get(PermissionChecker::class, null, null)
                val locationRepository: LocationRepository = p1.get(LocationRepository::class, null, null)
                val locationDataSource: LocationSettingsDataSource =
                    p1.get(LocationSettingsDataSource::class, null, null)
                val preferencesManager: PreferencesManager = p1.get(PreferencesManager::class, null, null)
                val serverConfigRepository: ServerConfigRepository =
                    p1.get(ServerConfigRepository::class, null, null)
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
                // Every ConnectionConfig this branch returns carries a freshly built RetryPolicy
                // as previousResult.
                val connectionConfig = ConnectionConfig()
                connectionConfig.previousResult = RetryPolicy()
                connectionConfig
            }
            16 -> JsonParser()
            17 -> {
                val application = p1.androidApplication()
                ConnectivityTracker(application)
            }
            18 -> {
                val connectivityTracker: ConnectivityTracker = p1.get(ConnectivityTracker::class, null, null)
                SpeedTestRunner(connectivityTracker)
            }
            19 -> {
                val speedTestRunner: SpeedTestRunner = p1.get(SpeedTestRunner::class, null, null)
                val jsonParser: JsonParser = p1.get(JsonParser::class, null, null)
                val throttleController: ThrottleController = p1.get(ThrottleController::class, null, null)
                val networkEventLogger: NetworkEventLogger = p1.get(NetworkEventLogger::class, null, null)
                val connectionConfig: ConnectionConfig = p1.get(ConnectionConfig::class, null, null)
                // Resolves the classes built by arities 13 to 16 and 18, so those must be
                // registered too; SpeedTestRunner in turn needs the ConnectivityTracker of arity
                // 17.
                ResultsRepository(speedTestRunner, jsonParser, throttleController, networkEventLogger, connectionConfig)
            }
            20 -> {
                val builder = OkHttpClient.Builder()
                val seconds = TimeUnit.SECONDS
                // Both read and connect time out after 30 seconds; the write timeout is left at
                // OkHttp's default.
                builder.readTimeout(30, seconds)
                builder.connectTimeout(30, seconds)
                // externalCacheDir can be null when external storage is unavailable; File then
                // treats the child name alone as a path relative to the working directory.
                val externalCacheDir = p1.androidContext().externalCacheDir
                val cacheDir = File(externalCacheDir, "meteor")
                // 10485760 bytes is 10 MiB, the most OkHttp keeps in this disk cache before
                // evicting entries.
                builder.cache(Cache(cacheDir, 10485760))
                builder.build()
            }
            21 -> {
                val application = p1.androidApplication()
                // Uses the application, not an activity, so the client is not tied to any screen's
                // lifecycle.
                LocationServices.getFusedLocationProviderClient(application)
            }
            // Returns only the DAO; the database object itself comes from
            // SpeedTestDatabase.getInstance and is not registered here.
            22 -> SpeedTestDatabase.getInstance(p1.androidContext()).speedTestDao()
            23 -> DeviceSdkInfo(0)
            24 -> {
                val speedTestDao: SpeedTestDao = p1.get(SpeedTestDao::class, null, null)
                ServerConfigRepository(speedTestDao)
            }
            25 -> {
                // "phone" is the TELEPHONY_SERVICE name; when the service is missing or of another
                // type, the definition yields null.
                val service = p1.androidApplication().getSystemService("phone")
                if (service is TelephonyManager) service else null
            }
            26 -> PreferencesManager.getInstance()
            27 -> {
                val context = p1.androidContext()
                val deviceSdkInfo: DeviceSdkInfo = p1.get(DeviceSdkInfo::class, null, null)
                // Needs DeviceSdkInfo, which arity 23 builds with argument 0.
                PermissionChecker(context, deviceSdkInfo)
            }
            28 -> {
                val context = p1.androidContext()
                // Creates its own fused location client from the context instead of resolving the
                // one arity 21 defines, so each LocationRepository holds a separate client.
                val locationClient = LocationServices.getFusedLocationProviderClient(context)
                val permissionChecker: PermissionChecker = p1.get(PermissionChecker::class, null, null)
                LocationRepository(locationClient, permissionChecker)
            }
            else -> {
                val application = p1.androidApplication()
                PerformanceConfig(application)
            }
        }
    }
}
