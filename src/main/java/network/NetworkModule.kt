/*
 * Registers singletons with Koin, each built on its first request from the scope and that
 * request's parameters, then cast to the bound type. A kind whose result has another type fails
 * that cast with ClassCastException only when first resolved.
 */
package network

import app.coverage.NetworkTypeFormatter
import app.datastore.ConnectionConfig
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import app.di.modules.ModuleDefinition
import app.di.modules.NetworkTileProvider
import app.di.modules.TileUrlHolder
import app.networks.NetworkListParser
import app.speedtest.jobresult.ConnectivityTracker
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import runner.SpeedTestRunner
import tasks.JsonParser
import throttling.NetworkEventLogger
import throttling.ThrottleController

/**
 * HTTP client, coverage tiles, network lists and the speed test's SDK client parts. Each
 * definition is built by app.di.modules.ModuleDefinition of the kind it names.
 */
val networkModule = module {
    // Each binding pairs a kind number with a type, so changing a number changes what object is
    // built for that type.
    single { ModuleDefinition(20).invoke(this, it) as OkHttpClient }
    single { ModuleDefinition(0).invoke(this, it) as NetworkListParser }
    single { ModuleDefinition(13).invoke(this, it) as ThrottleController }
    single { ModuleDefinition(14).invoke(this, it) as NetworkEventLogger }
    single { ModuleDefinition(15).invoke(this, it) as ConnectionConfig }
    single { ModuleDefinition(16).invoke(this, it) as JsonParser }
    single { ModuleDefinition(17).invoke(this, it) as ConnectivityTracker }
    single { ModuleDefinition(18).invoke(this, it) as SpeedTestRunner }
    single { ModuleDefinition(5).invoke(this, it) as TileUrlFactory }
    single { ModuleDefinition(6).invoke(this, it) as TileUrlHolder }
    single { ModuleDefinition(7).invoke(this, it) as TileRenderer }
    single { ModuleDefinition(8).invoke(this, it) as NetworkTileProvider }
    // The two NetworkTypeFormatter singletons are told apart only by these names, so a caller must
    // ask with the matching named qualifier.
    single(named("selected-network-type-mapper")) { ModuleDefinition(9).invoke(this, it) as NetworkTypeFormatter }
    single(named("network-type-request-mapper")) { ModuleDefinition(10).invoke(this, it) as NetworkTypeFormatter }
}
