/*
 * Supplies the instances for several Koin singleton definitions from one class that branches on
 * the integer given to its constructor. Koin calls invoke with the resolving scope and the
 * definition parameters. The parameters are never read, so every dependency either comes from
 * scope.get or is created inline. The last branch resolves the FirebaseConfigMapper through the
 * scope, so a binding for that type must be registered wherever this definition is used.
 */
package app.di

import org.koin.core.parameter.ParametersHolder as ModuleContext
import mapper.FirebaseConfigMapper as Tracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfig
import android.content.Context
import app.consent.ConsentManager
import org.koin.core.scope.Scope as ScopeResolver
import app.remoteconfig.RemoteConfigManager
import permissions.PermissionChecker
import app.sdk.RaltaTiaSdk
import com.squareup.moshi.Moshi
import prefs.PreferencesManager
import org.koin.android.ext.koin.androidApplication

// The kind picks which singleton definition this lambda builds.
class ServiceDefinitions(val kind: Int) : Function2<ScopeResolver, ModuleContext, Any> {
    override fun invoke(scope: ScopeResolver, moduleContext: ModuleContext): Any {
        return when (kind) {
            0 -> {
                val application = scope.androidApplication()
                val preferencesManager = scope.get(PreferencesManager::class, null, null) as PreferencesManager
                val context = scope.get(Context::class, null, null) as Context
                // The SDK is built here rather than resolved from the scope, so each
                // ConsentManager created gets its own instance.
                val raltaTiaSdk = RaltaTiaSdk(context, 1)
                val permissionChecker = scope.get(PermissionChecker::class, null, null) as PermissionChecker
                ConsentManager(application, preferencesManager, raltaTiaSdk, permissionChecker)
            }
            1 -> {
                val moshiBuilder = Moshi.Builder()
                moshiBuilder.build()
            }
            2 -> Tracker()
            else -> {
                // Takes the default remote config instance instead of resolving it from the scope.
                val remoteConfig: RemoteConfig = RemoteConfig.getInstance()
                val tracker = scope.get(Tracker::class, null, null) as Tracker
                RemoteConfigManager(remoteConfig, tracker)
            }
        }
    }
}
