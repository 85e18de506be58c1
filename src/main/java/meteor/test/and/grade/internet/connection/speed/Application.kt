package meteor.test.and.grade.internet.connection.speed

import ui.Analytics
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import app.consent.ConsentManager
import core.coreModule
import androidx.core.content.ContextCompat
import io.sentry.android.core.performance.AppStartMetrics
import java.util.concurrent.Executors
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import network.networkModule
import app.performance.PerformanceConfig as DataService
import app.filter.SdkEntryPoint
import service.serviceModule
import startup.StartupInitializer
import storage.storageModule
import viewmodel.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.java.KoinJavaComponent

class Application : android.app.Application() {

    companion object {
        // Not private to set: a lateinit's field has its setter's visibility, and the Java callers
        // read Application.instance.
        @JvmStatic
        lateinit var instance: Application

        @JvmStatic
        val dataService: DataService
            get() = KoinJavaComponent.get(DataService::class.java)

        @JvmStatic
        val analyticsService: ConsentManager
            get() = KoinJavaComponent.get(ConsentManager::class.java)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Install the secondary dex files unless the VM already supports multidex.
        MultiDex.install(this)
    }

    override fun onCreate() {
        // Mark the start of Application.onCreate for app start tracking.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()

        // Apply default night mode 1 to every active delegate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Start Koin with the Android context and the app modules.
        // Only one Koin application may be global, so a second start throws.
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@Application)
            modules(coreModule, networkModule, storageModule, viewModelModule, serviceModule)
        }

        // instance is set only after Koin has started. Reading it earlier throws because it is
        // lateinit.
        instance = this
        registerExternal()
        SdkEntryPoint.start(
            analyticsService.raltaTiaSdk.context,
            "3xX1BDJkTE+xrgGshElb9cLUh5QmkRxD+7MIZc51a45g4VewT+po3eMLIyRouhDzTSlAilEGezGb3uUlVfxxqTTvx/irff7yiVPUkdrWbWcijBeGmaNGI0D/oVX9E4Z2Bi2Ljs+Y613gRhm8N/OEcwDJZtrPdaEuFLmy/XuTkryq1icqf08fX3vMAuUWVMcjdtAoD6uh7pg5j1PLc1EXVrSM1pCnlggq7pcgB0K6SLx3vtj30ChTyxzBSDa/KtISuiKE+IvzblOQpv64b+bFhTn4Ic3DkPkxB+gHgZ8nI9TuM/ILAKFg+nrI5Nq3s3NnzAxrWfZRy4WrdNFfYhSBC46UrwTHIHfBeZRts8ARISyQR+cuwEu5x/JNggpJFivJqcEZGbatX2mPhJqWSwMGtyZ16IQqP1rNVpfu5/L/SBHlTr0C5K27Ss8LrwTJ/GgCSXSe4JNJRIeKGrq8kn6d9bgVcgEYnhnmEEISJ6bGuYidRgPZlOMmDgcx+iHMPQCUvDsf6ASXXV9TeXxKXDp4OoEHQwMkJ8OTnuY7xsNBpwi7a4zQsAcFsjTufUEWYWmR+xlPTEIC9WQRo/VqST1e6S7y7MvfBmgFM3uV3QhcdZXMh05P8aaAWnc7PWHxV87OzSGvtFpX6VLIpB2D7WZYgKeA5ocEIP4WWSuV3PvJvg8hIWUSe162aE1I8srRpdc0TlI2E5FOvBCXvsk+NJcKIw=="
        )
        // A null ActivityManager yields an empty list, which skips the analytics and startup work.
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        val processes = activityManager?.runningAppProcesses ?: emptyList()
        val pid = android.os.Process.myPid()
        // Only the main process initializes analytics and startup work.
        processes.filter { it.pid == pid }.map { process ->
            process.processName?.also { processName ->
                if (processName == "meteor.test.and.grade.internet.connection.speed") {
                    Analytics.INSTANCE.init(this)
                    val initializer: StartupInitializer = KoinJavaComponent.get(StartupInitializer::class.java)
                    initializer.initialize(null)
                }
            }
        }

        // Mark the end of Application.onCreate for app start tracking.
        AppStartMetrics.onApplicationPostCreate(this)
    }

    // Registers the package-replaced receiver off the main thread, as kind 3 of the merged
    // app.handlers.MultiTaskRunnable (left out) does.
    private fun registerExternal() {
        Executors.newCachedThreadPool().execute {
            ContextCompat.registerReceiver(applicationContext, AppUpgradedReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
            }, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }
}
