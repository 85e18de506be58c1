package storage

import app.database.SpeedTestDao
import app.di.modules.ModuleDefinition
import app.networks.ApplicationCache
import app.speedtest.ServerConfigRepository
import org.koin.dsl.module
import results.ResultsRepository

/**
 * Stored data: the results database, caches and the repositories over them. Each definition is
 * built by the app's definition lambda of the same kind.
 */
val storageModule = module {
    single { ModuleDefinition(22).invoke(this, it) as SpeedTestDao }
    single { ModuleDefinition(24).invoke(this, it) as ServerConfigRepository }
    single { ModuleDefinition(2).invoke(this, it) as ApplicationCache }
    factory { ModuleDefinition(19).invoke(this, it) as ResultsRepository }
}
