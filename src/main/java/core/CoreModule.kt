/*
 * Registers the core objects in a Koin module. All but one are singles, which Koin builds lazily
 * on first request and then reuses; LocationRepository is a factory. Each definition passes Koin's
 * scope and the caller's parameters unchanged to ModuleDefinition.
 */
package core

import android.telephony.TelephonyManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.di.modules.ModuleDefinition
import app.performance.PerformanceConfig
import app.remoteconfig.RemoteConfigManager
import com.google.android.gms.location.FusedLocationProviderClient
import locationdata.LocationRepository
import locationsettings.LocationSettingsDataSource
import maps.GoogleMapManager
import org.koin.dsl.module
import permissions.PermissionChecker
import prefs.PreferencesManager
import startup.StartupInitializer

/**
 * App-wide basics: preferences, permissions, device and location sources. Each definition is
 * built by the app's definition lambda (app.di.modules.ModuleDefinition) of the kind it names.
 */
val coreModule = module {
    // The hard cast throws ClassCastException on the first get if the lambda returns another type.
    single { ModuleDefinition(26).invoke(this, it) as PreferencesManager }
    single { ModuleDefinition(23).invoke(this, it) as DeviceSdkInfo }
    single { ModuleDefinition(27).invoke(this, it) as PermissionChecker }
    single { ModuleDefinition(29).invoke(this, it) as PerformanceConfig }
    // The safe cast gives null instead of throwing, so this single may resolve to null.
    single { ModuleDefinition(25).invoke(this, it) as? TelephonyManager }
    single { ModuleDefinition(4).invoke(this, it) as DeviceInfo }
    single { ModuleDefinition(11).invoke(this, it) as GoogleMapManager }
    single { ModuleDefinition(1).invoke(this, it) as LocationSettingsDataSource }
    single { ModuleDefinition(21).invoke(this, it) as FusedLocationProviderClient }
    // A factory, so every get builds a new LocationRepository, unlike the singles above.
    factory { ModuleDefinition(28).invoke(this, it) as LocationRepository }
    // RemoteConfigManager must be defined in some loaded module; get resolves it only when this
    // single is first built.
    single { StartupInitializer(get<RemoteConfigManager>()) }
}
