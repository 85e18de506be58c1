package app.coveragemap

import app.di.modules.NetworkTileProvider
import permissions.PermissionChecker
import app.remoteconfig.RemoteConfigManager
import org.koin.android.ext.android.get

/**
 * Resolves the fragment's dependencies from Koin.
 *
 * kind: 0 - [PermissionChecker]
 * kind: 1 - [RemoteConfigManager]
 * kind: 2 - [NetworkTileProvider]
 *
 * else - [CoverageMapFragment]
 */
class DependencyProvider(private val fragment: CoverageMapFragment, private val kind: Int) : () -> Any? {
    /**
     * Every call asks the Koin scope again; any kind not listed returns the fragment itself.
     */
    override fun invoke() = when (kind) {
        0 -> fragment.get<PermissionChecker>()
        1 -> fragment.get<RemoteConfigManager>()
        2 -> fragment.get<NetworkTileProvider>()
        else -> fragment
    }
}
