/*
 * Wraps an optional Context and uses it for three jobs: running a load callback on a one-thread
 * background executor, wiring providers and factories into an SdkComponents graph, and
 * package-manager queries. The two-argument constructor sets the context, with mode 2 storing the
 * application context instead. The no-argument constructor leaves the context null, so
 * createConfig and the package queries fail until it is assigned.
 */
package emoji

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import callbacks.LoadCallback
import client.Logger2
import com.google.android.gms.internal.measurement.O1_2
import app.core2.AppController
import app.database.MultiTypeFactory
import factory.ProviderFactory
import app.handlers.JobResultRepository
import app.handlers.MultiTaskRunnable
import io.sentry.b1_2
import io.sentry.hints.i_2
import platform.VersionInfo
import app.telemetry3.ConnectionDetailsFetcher
import providers.Providers
import system.ProcessInfo
import util.NamedThreadFactory
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds a [Context] and offers helpers around it: loading on a single background thread,
 * building the [SdkComponents] graph and package manager queries.
 */
class ContextHelper : androidx.emoji2.text.g_2 {
    /**
     * Public and mutable; every helper reads it at call time.
     */
    @JvmField
    var context: Context? = null

    constructor(context: Context, mode: Int) {
        when (mode) {
            // Mode 2 keeps only the application context.
            2 -> this.context = context.applicationContext
            else -> this.context = context
        }
    }

    constructor()

    override fun a(callback: LoadCallback) {
        val threadFactory = NamedThreadFactory("EmojiCompatInitializer", 1)
        // Allows at most one worker thread. A core size of 0 with core timeout allowed lets the
        // thread end after 15 idle seconds, and the unbounded deque queues any further work.
        val executor = ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque(), threadFactory)
        executor.allowCoreThreadTimeOut(true)
        // The runnable is given this helper, the callback and the executor itself.
        executor.execute(MultiTaskRunnable(this, callback, executor, 8))
    }

    /**
     * Builds the component graph from the held context.
     *
     * @throws IllegalStateException if no context is set.
     */
    fun createConfig(): SdkComponents {
        // Fails fast with IllegalStateException rather than building components from a null
        // context.
        val context1 = context ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")

        val components = SdkComponents()
        // Order matters here. The connection fetcher is created before the providers that take it,
        // and the scheduler factory and controller below reuse fields that are already filled.
        components.configProvider = Providers.provide(ConfigSource.defaults)
        components.connectionFetcher = ConnectionDetailsFetcher(context1)
        components.dataSourceProvider = Providers.provide(
            b1_2(
                9,
                components.connectionFetcher,
                ProviderFactory(components.connectionFetcher, 0),
                false
            )
        )
        components.telemetryFactory = ProviderFactory(components.connectionFetcher, 2)

        components.taskProvider = Providers.provide(
            O1_2(
                components.telemetryFactory,
                Providers.provide(
                    ProviderFactory(
                        components.connectionFetcher,
                        1
                    )
                )
            )
        )

        val schedulerFactory = MultiTypeFactory(
            components.connectionFetcher,
            components.taskProvider,
            i_2(15),
            20
        )

        // The same taskProvider fills viewCache, scheduler and random.
        val controller = AppController()
        controller.listeners = components.connectionFetcher
        controller.registrationStatus = components.dataSourceProvider
        controller.viewCache = components.taskProvider
        controller.authToken = schedulerFactory
        controller.taskSource = components.configProvider
        controller.scheduler = components.taskProvider
        controller.random = components.taskProvider

        val rootFactory = MultiTypeFactory(
            Logger2(
                components.configProvider,
                components.dataSourceProvider,
                schedulerFactory,
                components.taskProvider,
                components.taskProvider,
                6
            ),
            controller,
            JobResultRepository(
                components.configProvider,
                components.taskProvider,
                schedulerFactory,
                components.taskProvider
            ),
            14
        )
        // Only this root factory is exposed as componentProvider; the scheduler factory and
        // controller are reachable only through it.
        components.componentProvider = Providers.provide(rootFactory)

        return components
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo2(flags: Int, packageName: String): PackageInfo {
        // context must be set, or !! throws; an unknown package throws NameNotFoundException.
        return context!!.packageManager.getPackageInfo(packageName, flags)
    }

    /**
     * Checks whether the calling app is an instant app.
     *
     * @return whether the caller is an instant app.
     */
    fun isCallerInstantApp(): Boolean {
        val context1 = context
        // A call from this process's own uid is answered by ProcessInfo.isCurrentProcess instead
        // of the package manager.
        if (Binder.getCallingUid() == Process.myUid()) {
            return ProcessInfo.isCurrentProcess(context1)
        }
        // The answer is false on versions without instant-app support, or when the caller's uid
        // has no name.
        if (VersionInfo.supportsInstantApps()) {
            val packagesForUid = context1!!.packageManager
                .getNameForUid(Binder.getCallingUid())
            if (packagesForUid != null) {
                return context1.packageManager.isInstantApp(packagesForUid)
            }
        }
        return false
    }

}
