package core

import android.os.Build
import android.telephony.TelephonyManager
import app.core.DeviceSdkInfo
import app.coverage.DeviceInfo
import app.filter.SdkEntryPoint
import app.performance.PerformanceConfig
import app.remoteconfig.RemoteConfigManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.net.URLEncoder
import locationdata.LocationRepository
import locationsettings.LocationSettingsDataSource
import maps.GoogleMapManager
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import permissions.PermissionChecker
import prefs.PreferencesManager
import startup.StartupInitializer
import ui.AppUtils
import app.consent.ConsentManager as SdkManager

/**
 * App-wide basics: preferences, permissions, device and location sources. Each definition builds
 * what app.di.modules.ModuleDefinition builds for the kind named beside it; that definition lambda
 * joins the build once the speed test's classes it also builds exist.
 */
val coreModule = module {
    single { PreferencesManager.getInstance() } // 26
    single { DeviceSdkInfo(0) } // 23
    single { PermissionChecker(androidContext(), get()) } // 27
    single { PerformanceConfig(androidApplication()) } // 29
    single { androidApplication().getSystemService("phone") as? TelephonyManager } // 25
    single { // 4
        val sdkManager: SdkManager = get()
        DeviceInfo(
            AppUtils.getAppVersion(androidApplication()),
            SdkEntryPoint.getSdkConfigId(sdkManager.raltaTiaSdk.context),
            URLEncoder.encode(Build.MODEL, "UTF-8"),
            Build.VERSION.SDK_INT
        )
    }
    single { GoogleMapManager(androidApplication()) } // 11
    single { LocationSettingsDataSource(androidApplication()) } // 1
    single<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(androidApplication()) } // 21
    factory { LocationRepository(LocationServices.getFusedLocationProviderClient(androidContext()), get()) } // 28
    single { StartupInitializer(get<RemoteConfigManager>()) }
}
