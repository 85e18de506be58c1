package viewmodel

import app.mapstats.MapAndStatsViewModel
import coveragemap.presentation.CoverageMapViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The screens' view models. Each definition builds what app.di.modules.ModuleDefinition builds for
 * the kind named beside it (see core.coreModule).
 */
val viewModelModule = module {
    viewModel { // 3
        CoverageMapViewModel(
            get(), get(), get(),
            get(named("selected-network-type-mapper")), get(named("network-type-request-mapper")),
            get(), get(), get()
        )
    }
    viewModel { MapAndStatsViewModel(get(), get(), get(), get(), get()) } // 12
}
