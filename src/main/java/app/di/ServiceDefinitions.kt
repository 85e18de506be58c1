package app.di

import app.modules.ModuleContext
import app.tracking.Tracker
import app.config.RemoteConfig
import app.config.RemoteConfigRegistry
import android.content.Context
import app.consent.ConsentManager
import app.coverage.ObjectTreeReader
import app.executor.AppContainer
import app.lambdas.ScopeResolver
import app.remoteconfig.RemoteConfigManager
import app.permissions.PermissionChecker
import app.sdk.RaltaTiaSdk
import app.connectivity.ConnectivityChecker
import app.preferences.PreferencesManager
import io.sentry.config.a_2

// The kind picks which singleton definition this lambda builds.
class ServiceDefinitions(val kind: Int) : Function2<ScopeResolver, ModuleContext, Any> {
    /**
     * Each call builds a new object; any single-instance behaviour comes from how this lambda is
     * registered.
     */
    override fun invoke(scope: ScopeResolver, moduleContext: ModuleContext): Any {
        // Kinds 0 to 2 have their own branches; every other value builds the RemoteConfigManager.
        return when (kind) {
            0 -> {
                val application = a_2.b(scope)
                val preferencesManager = scope.get(null, null, PreferencesManager::class) as PreferencesManager
                val context = scope.get(null, null, Context::class) as Context
                // Built directly with the fixed argument 1 rather than resolved from scope.
                val raltaTiaSdk = RaltaTiaSdk(context, 1)
                val permissionChecker = scope.get(null, null, PermissionChecker::class) as PermissionChecker
                ConsentManager(application, preferencesManager, raltaTiaSdk, permissionChecker)
            }
            1 -> {
                val objectTreeReader = ObjectTreeReader(1)
                ConnectivityChecker(objectTreeReader)
            }
            2 -> Tracker()
            else -> {
                // Reads the registry from the global AppContainer instead of the scope, so that
                // container must be set up before this kind is resolved.
                val registry = AppContainer.getInstance().get(RemoteConfigRegistry::class.java) as RemoteConfigRegistry
                val remoteConfig: RemoteConfig = registry.defaultConfig()
                // Tracker is resolved from scope, so kind 2 must be registered for this branch to
                // succeed.
                val tracker = scope.get(null, null, Tracker::class) as Tracker
                RemoteConfigManager(remoteConfig, tracker)
            }
        }
    }
}
