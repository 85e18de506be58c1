/*
 * Declares the Koin modules that wire the app's caches, map tiles, speed-test pieces, platform
 * managers, storage and remote config. Each definition runs only when the container first needs
 * it: single definitions are then shared, while factory definitions build a new instance on each
 * injection. Most constructor arguments are resolved by type with get(), and several cross module
 * lines, such as DeviceInfo in coreModule reading the ConsentManager from platformModule. All
 * these modules must therefore be loaded together, with exactly one unqualified definition per
 * requested type, or resolution fails when that object is first created.
 */
package app.di.modules

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.datastore.ConnectionConfig
import engine.TestResult as RetryPolicy
import com.squareup.moshi.Moshi as ConnectivityChecker
import app.consent.ConsentManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.coverage.NetworkTypeFormatter
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase as AppDatabase
import app.database.SpeedTestDao
import throttling.NetworkEventLogger
import throttling.ThrottleController
import locationdata.LocationRepository
import com.google.android.gms.location.FusedLocationProviderClient as LocationClient
import locationsettings.LocationSettingsDataSource
import maps.GoogleMapManager
import prefs.PreferencesManager
import app.mapstats.MapAndStatsViewModel
import app.networks.ApplicationCache
import app.networks.CacheContract
import app.networks.NetworkListParser
import app.performance.PerformanceConfig
import permissions.PermissionChecker
import app.remoteconfig.RemoteConfigManager
import app.session.ResultsRepository
import app.speedtest.ServerConfigRepository
import app.speedtest.jobresult.ConnectivityTracker
import runner.SpeedTestRunner
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as AppDataStore
import coveragemap.presentation.CoverageMapViewModel
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tasks.JsonParser
import app.filter.SdkEntryPoint
import app.sdk.RaltaTiaSdk
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import com.google.android.gms.location.LocationServices
import ui.AppUtils

// ── KoinModuleLoader ──────────────────────────────────────────────────────────
object KoinModuleLoader {
    // Core module with singletons
    val coreModule = module {
        // Bound to the CacheContract type, so a get() that asks for CacheContract receives this
        // ApplicationCache.
        single<CacheContract> { ApplicationCache(androidApplication()) }

        // Services
        single<DeviceInfo> { DeviceInfo(AppUtils.getAppVersion(androidApplication()), SdkEntryPoint.getSdkConfigId(get<ConsentManager>().raltaTiaSdk.context), URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT) }
        // The four tile definitions each take one argument that Koin resolves by type when the
        // object is first requested.
        single<TileUrlFactory> { TileUrlFactory(get()) }
        single<TileUrlHolder> { TileUrlHolder(get()) }
        single<TileRenderer> { TileRenderer(get()) }
        single<NetworkTileProvider> { NetworkTileProvider(get()) }
        // The one formatter object backs both qualified definitions. A plain
        // get<NetworkTypeFormatter>() matches neither; consumers must ask by name.
        single<NetworkTypeFormatter>(qualifier = named("selected-network-type-mapper")) {
            // NetworkTypeFormatter is used as an object, not constructed, so both named
            // definitions return that same object.
            NetworkTypeFormatter
        }
        single<NetworkTypeFormatter>(qualifier = named("network-type-request-mapper")) {
            NetworkTypeFormatter
        }
        // Both arguments are matched by type.
        single<NetworkListParser> { NetworkListParser(get(), get()) }

        // Network & Data Sources
        single<LocationSettingsDataSource> { LocationSettingsDataSource(androidApplication()) }

        // ViewModel
        factory { CoverageMapViewModel(get(), get(), get(), get(named("selected-network-type-mapper")), get(named("network-type-request-mapper")), get(), get(), get()) }
    }

    // Keeps operator networks whose network id is 0
    val operatorNetworkFilter: (OperatorNetwork) -> Boolean = { it.networkId == 0 }

    // Feature: Map Stats
    val mapStatsModule = module {
        // Built with the context given to Koin at startup, and kept as one shared instance.
        single<GoogleMapManager> { GoogleMapManager(androidContext()) }
        // A factory, so each injection builds a new ViewModel. All five arguments are resolved by
        // type, so each type needs exactly one unqualified definition in a loaded module.
        factory<app.mapstats.MapAndStatsViewModel> { MapAndStatsViewModel(get(), get(), get(), get(), get()) }
    }

    // Feature: Speed Test
    val speedTestModule = module {
        single<ThrottleController> { ThrottleController() }
        single<NetworkEventLogger> { NetworkEventLogger() }
        // The shared config starts with previousResult set to a new RetryPolicy instance, assigned
        // inside apply before Koin hands the object out.
        single<ConnectionConfig> { ConnectionConfig().apply { previousResult = RetryPolicy() } }
        single<JsonParser> { JsonParser() }

        // A factory, so each ConnectivityTracker is a separate object, never cached by the
        // container.
        factory { ConnectivityTracker(androidApplication()) }
        // Because the tracker is a factory, each new runner receives its own ConnectivityTracker.
        factory { SpeedTestRunner(
            connectivityTracker = get()
        )}
        // A new repository is built on each request, and its five arguments are resolved by type.
        factory { ResultsRepository(get(), get(), get(), get(), get()) }
    }

    // Platform
    val platformModule = module {
        // Core utilities
        single { DeviceSdkInfo(0) }

        // Managers
        single { PreferencesManager.getInstance() }
        single { PermissionChecker(androidContext(), get()) }
        // A factory, so each injection receives a new LocationRepository built from two by-type
        // dependencies.
        factory { LocationRepository(get(), get()) }
        single<PerformanceConfig> { PerformanceConfig(androidApplication()) }

        // Infrastructure
        single<ConsentManager> { ConsentManager(androidApplication(), get(), RaltaTiaSdk(androidContext(), 1), get()) }
        // Built from its Builder with no extra configuration.
        single<ConnectivityChecker> { ConnectivityChecker.Builder().build() }
        // Read and connect timeouts are both 30 seconds, and responses are cached under a "meteor"
        // folder in the external cache directory, capped at 10485760 bytes (10 × 1024 × 1024).
        single<OkHttpClient> { OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).cache(Cache(File(androidContext().externalCacheDir, "meteor"), 10485760)).build() }
        single<LocationClient> { LocationServices.getFusedLocationProviderClient(androidContext()) }
        // The DAO comes from the database's getInstance accessor, and that DAO object is then kept
        // as a singleton.
        single<SpeedTestDao> { AppDatabase.getInstance(androidContext()).speedTestDao() }
        single<ServerConfigRepository> { ServerConfigRepository(get()) }
        // The system service is cast to TelephonyManager, so a non-TelephonyManager result would
        // throw ClassCastException when this is first resolved.
        single<TelephonyManager> {
            androidContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        }
    }

    // Data: storage and remote config
    val dataModule = module {
        // Uses the instance returned by getInstance() rather than constructing one.
        single<AppDataStore> { AppDataStore.getInstance() }
        // Both arguments are resolved by type; the AppDataStore defined just above is one
        // candidate.
        single<RemoteConfigManager> { RemoteConfigManager(get(), get()) }
    }
}
