package storage

import app.database.SpeedTestDao
import app.di.modules.ModuleDefinition
import app.networks.CacheContract
import app.session.ResultsRepository
import app.speedtest.ServerConfigRepository
import org.koin.dsl.module

/**
 * Stored data: the results database, caches and the repositories over them. Each definition is
 * built by app.di.modules.ModuleDefinition of the kind it names; the results repository (kind 19)
 * is the speed test screen's SDK client.
 */
val storageModule = module {
    // Each single is built once per container. If the kind builds a different type, the cast
    // throws ClassCastException on first use.
    single { ModuleDefinition(22).invoke(this, it) as SpeedTestDao }
    single { ModuleDefinition(24).invoke(this, it) as ServerConfigRepository }
    single { ModuleDefinition(19).invoke(this, it) as ResultsRepository }
    // The coverage map's view model asks for the city cache by its contract.
    single<CacheContract> { ModuleDefinition(2).invoke(this, it) as CacheContract }
}
