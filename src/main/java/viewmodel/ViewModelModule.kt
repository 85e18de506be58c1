package viewmodel

import app.di.modules.ModuleDefinition
import app.mapstats.MapAndStatsViewModel
import coveragemap.presentation.CoverageMapViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The screens' view models, each built by app.di.modules.ModuleDefinition of the kind it names.
 */
val viewModelModule = module {
    // Koin's parameters are passed through. The cast throws if that kind builds another type.
    viewModel { ModuleDefinition(3).invoke(this, it) as CoverageMapViewModel }
    viewModel { ModuleDefinition(12).invoke(this, it) as MapAndStatsViewModel }
}
