package app.di.modules

import android.content.Context
import android.telephony.TelephonyManager
import app.connection.ConnectionConfig
import app.connectivity.ConnectivityChecker
import app.consent.ConsentManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.coverage.NetworkTypeFormatter
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import app.database.AppDatabase
import app.database.SpeedTestDao
import app.events.NetworkEventLogger
import app.events.ThrottleController
import app.location.LocationRepository
import app.locationclient.LocationClient
import app.locationsettings.LocationSettingsDataSource
import app.managers.GoogleMapManager
import app.managers.PreferencesManager
import app.mapstats.MapAndStatsViewModel
import app.networks.CacheContract
import app.networks.NetworkListParser
import app.performance.PerformanceConfig
import app.permissions.PermissionChecker
import app.remoteconfig.RemoteConfigManager
import app.results.ResultsRepository
import app.speedtest.ServerConfigRepository
import app.speedtest.jobresult.ConnectivityTracker
import app.speedtest.runner.SpeedTestRunner
import app.storage.AppDataStore
import coveragemap.presentation.CoverageMapViewModel
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.x_2
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import tasks.JsonParser

// ── KoinModuleLoader ──────────────────────────────────────────────────────────
object KoinModuleLoader {
    // Core module with singletons
    val coreModule = module {
        // get() resolves when the singleton is first requested, not when the module loads, so the
        // dependency may sit in any loaded module, in any order.
        single<CacheContract> { CacheContract(get()) }

        // Services
        single<DeviceInfo> { DeviceInfo(androidContext()) }
        single<TileUrlFactory> { TileUrlFactory() }
        single<TileUrlHolder> { TileUrlHolder() }
        single<TileRenderer> { TileRenderer(get()) }
        single<NetworkTileProvider> { NetworkTileProvider(get(), get(), get()) }
        // Each qualifier registers its own singleton, so two separate formatters exist. A plain
        // get<NetworkTypeFormatter>() matches neither; consumers must ask by name.
        single<NetworkTypeFormatter>(qualifier = named("selected-network-type-mapper")) {
            NetworkTypeFormatter(androidContext())
        }
        single<NetworkTypeFormatter>(qualifier = named("network-type-request-mapper")) {
            NetworkTypeFormatter(androidContext())
        }
        single<NetworkListParser> { NetworkListParser(get()) }

        // Network & Data Sources
        single<LocationSettingsDataSource> { LocationSettingsDataSource(androidContext()) }

        // ViewModel
        factory { CoverageMapViewModel(get(), get(), get(), get(), get(), get()) }
    }

    // Keeps operator networks whose network type is 0
    val operatorNetworkFilter: (OperatorNetwork) -> Boolean = { it.networkType == 0 }

    // Feature: Map Stats
    val mapStatsModule = module {
        single<GoogleMapManager> { GoogleMapManager(androidContext()) }
        // A factory, so each injection builds a new ViewModel. All nine arguments are resolved by
        // type, so each type needs exactly one unqualified definition in a loaded module.
        factory<app.mapstats.MapAndStatsViewModel> { MapAndStatsViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    }

    // Feature: Speed Test
    val speedTestModule = module {
        single<ThrottleController> { ThrottleController() }
        single<NetworkEventLogger> { NetworkEventLogger(androidContext()) }
        single<ConnectionConfig> { ConnectionConfig(get()) }
        single<JsonParser> { JsonParser() }

        factory { ConnectivityTracker(androidContext(), asyncManager = get()) }
        // Built anew on each request, and because ConnectivityTracker is a factory too, every
        // runner gets its own tracker rather than a shared one.
        factory { SpeedTestRunner(
            context = androidContext(),
            locationService = get(),
            permissionManager = get(),
            asyncManager = get(),
            connectionConfig = get(),
            connectivityTracker = get(),
            eventLogger = get(),
            phaseExecutor = get(),
            speedCalculator = get(),
            jsonParser = get()
        )}
        factory { ResultsRepository(androidContext(), get()) }
    }

    // Platform
    val platformModule = module {
        // Core utilities
        single { DeviceSdkInfo() }

        // Managers
        single { PreferencesManager(androidContext()) }
        single { PermissionChecker(androidContext(), get(), get()) }
        // Unlike PermissionChecker above, each injection receives a separate repository.
        factory { LocationRepository(androidContext(), get(), get()) }
        single<PerformanceConfig> { PerformanceConfig() }

        // Infrastructure
        single<ConsentManager> { ConsentManager.getInstance(androidContext()) }
        single<ConnectivityChecker> { ConnectivityChecker(androidContext(), get()) }
        single<x_2> { x_2(androidContext()) }
        single<LocationClient> { LocationClient(get(), get()) }
        // Koin caches only the DAO; the database behind it comes from AppDatabase.getInstance, not
        // from this container.
        single<SpeedTestDao> { AppDatabase.getInstance(androidContext()).speedTestDao() }
        single<ServerConfigRepository> { ServerConfigRepository() }
        // Resolved once on first request and then shared, like every single here.
        single<TelephonyManager> {
            androidContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        }
    }

    // Data: storage and remote config
    val dataModule = module {
        single<AppDataStore> { AppDataStore(androidContext()) }
        single<RemoteConfigManager> { RemoteConfigManager(get()) }
    }
}
