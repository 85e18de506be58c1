package meteor.test.and.grade.internet.connection.speed

import ui.Analytics
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import b2.g_2
import app.consent.ConsentManager
import core.coreModule
import e.A_2
import e.n
import app.handlers.MultiTaskRunnable
import io.sentry.android.core.performance.e_2
import io.sentry.android.core.t_2
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import network.networkModule
import repository.DataService
import app.filter.SdkEntryPoint
import service.serviceModule
import startup.StartupInitializer
import storage.storageModule
import viewmodel.viewModelModule

class Application : android.app.Application() {

    companion object {
        lateinit var instance: Application
            private set

        val dataService: DataService
            get() = h2.a_2.z(DataService::class.java, null, null)

        val analyticsService: ConsentManager
            get() = h2.a_2.z(ConsentManager::class.java, null, null)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Install the secondary dex files unless the VM already supports multidex.
        if (!m0.a_2.b) {
            try {
                val info: ApplicationInfo? = try {
                    getApplicationInfo()
                } catch (e: RuntimeException) {
                    t_2.t(
                        "MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e
                    )
                    // A null info skips patching without failing startup.
                    null
                }
                if (info != null) {
                    m0.a_2.b(this, File(info.sourceDir), File(info.dataDir))
                }
            } catch (e: Exception) {
                t_2.d("MultiDex", "MultiDex installation failure", e)
                // Any other failure is rethrown, so the process stops here instead of starting
                // without the installed files.
                throw RuntimeException("MultiDex installation failed (" + e.message + ").")
            }
        }
    }

    override fun onCreate() {
        // Mark the start of Application.onCreate for app start tracking.
        val startUptime = SystemClock.uptimeMillis()
        val startMetrics = e_2.c()
        val startSpan = startMetrics.u
        // The start is recorded only once. A non-zero s keeps the earlier value.
        if (startSpan.s == 0L) {
            startSpan.d(startUptime)
            startMetrics.f(this)
        }
        super.onCreate()

        // Apply default night mode 1 to every active delegate.
        if (n.r != 1) {
            n.r = 1
            // The delegate set is walked under n.x. Cleared weak references yield null and are
            // skipped.
            synchronized(n.x) {
                val iterator = n.w.iterator()
                while (iterator.hasNext()) {
                    val delegate = (iterator.next() as WeakReference<*>).get() as n?
                    if (delegate != null) {
                        (delegate as A_2).m(true, true)
                    }
                }
            }
        }

        // Start Koin with the Android context and the app modules.
        val level = z7.a_2.INFO
        val koinApplication = D1.f(8)
        val koin = koinApplication.r as g_2
        // The message is built only when the level is enabled.
        if ((koin.t as I5.d_2).U(level)) {
            (koin.t as I5.d_2).X(level, "[init] declare Android Context")
        }
        (koinApplication.r as g_2).G0(listOf(j3.b_2.s(Y.p_2(this, 6))), true, false)
        koin.t = q7.b_2(level, 0)
        val modules = arrayOf(coreModule, networkModule, storageModule, viewModelModule, serviceModule).toList()
        val startedKoin = koinApplication.r as g_2
        if ((startedKoin.t as I5.d_2).U(level)) {
            val start = System.nanoTime()
            (koinApplication.r as g_2).G0(modules, koinApplication.c, false)
            // The nanosecond difference divided by 1E06 gives milliseconds as a Double. For
            // example, 2,500,000 ns becomes 2.5 ms.
            val duration = Pair(Unit, (System.nanoTime() - start) / 1E06).second
            val size = ((startedKoin.s as p6.d_2).s as ConcurrentHashMap<*, *>).size
            (startedKoin.t as I5.d_2).N(level, "Started $size definitions in $duration ms")
        } else {
            (koinApplication.r as g_2).G0(modules, koinApplication.c, false)
        }
        // Only one Koin application may be global, so a second start throws.
        synchronized(v7.a_2.a) {
            if (v7.a_2.b != null) {
                throw a1.v_2("A Koin Application has already been started")
            }
            v7.a_2.b = koinApplication.r as g_2
            v7.a_2.b.a0()
        }

        // instance is set only after Koin has started. Reading it earlier throws because it is
        // lateinit.
        instance = this
        registerExternal()
        SdkEntryPoint.start(
            analyticsService.contextProvider.context,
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
                    Analytics.init(this)
                    val initializer: StartupInitializer = h2.a_2.z(StartupInitializer::class.java, null, null)
                    initializer.initialize(io.sentry.hints.i_2(22))
                }
            }
        }

        // Mark the end of Application.onCreate for app start tracking.
        val endUptime = SystemClock.uptimeMillis()
        val endMetrics = e_2.c()
        // The end is written only when u.a() is true.
        if (endMetrics.u.a()) {
            val endSpan = endMetrics.u
            endSpan.c = javaClass.name + ".onCreate"
            endSpan.t = endUptime
        }
    }

    private fun registerExternal() {
        Executors.newCachedThreadPool().execute(
            MultiTaskRunnable(this, AppUpgradedReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
            }, 3)
        )
    }
}
