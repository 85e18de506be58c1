package network

import app.coverage.NetworkTypeFormatter
import app.datastore.ConnectionConfig
import app.coverage.TileRenderer
import app.coverage.TileUrlFactory
import app.di.modules.NetworkTileProvider
import app.di.modules.TileUrlHolder
import app.networks.NetworkListParser
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * HTTP client, coverage tiles and network lists. Each definition builds what
 * app.di.modules.ModuleDefinition builds for the kind named beside it (see core.coreModule); the
 * speed test definitions 13, 14 and 16-18 wait for that lambda; 15 is the client's shared state.
 */
val networkModule = module {
    single { // 20
        OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .cache(Cache(File(androidContext().externalCacheDir, "meteor"), 10485760))
            .build()
    }
    single { NetworkListParser(get(), get()) } // 0
    single { ConnectionConfig() } // 15
    single { TileUrlFactory(get()) } // 5
    single { TileUrlHolder(get()) } // 6
    single { TileRenderer(get()) } // 7
    single { NetworkTileProvider(get()) } // 8
    single(named("selected-network-type-mapper")) { NetworkTypeFormatter } // 9
    single(named("network-type-request-mapper")) { NetworkTypeFormatter } // 10
}
