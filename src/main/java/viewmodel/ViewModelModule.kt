package viewmodel

import org.koin.dsl.module

/**
 * The screens' view models (coverage map, map & stats), built by app.di.modules.ModuleDefinition
 * kinds 3 and 12; empty until those view models and that lambda join the build.
 */
val viewModelModule = module {
}
