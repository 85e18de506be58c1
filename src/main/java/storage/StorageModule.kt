package storage

import app.networks.ApplicationCache
import app.networks.CacheContract
import app.session.ResultsRepository
import app.speedtest.ServerConfigRepository
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Stored data: the results database, caches and the repositories over them. Each definition
 * builds what app.di.modules.ModuleDefinition builds for the kind named beside it (see
 * core.coreModule); the results repository (kind 19) is the speed test screen's SDK client.
 */
val storageModule = module {
    single { SpeedTestDatabase.getInstance(androidContext()).speedTestDao() } // 22
    single { ServerConfigRepository(get()) } // 24
    single { ResultsRepository(androidApplication(), get()) } // 19
    // The coverage map's view model asks for the city cache by its contract.
    single<CacheContract> { ApplicationCache(androidApplication()) } // 2
}
