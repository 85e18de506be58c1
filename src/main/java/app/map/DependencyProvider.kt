package app.map

import app.core.GoogleMapManager
import app.permissions.PermissionChecker

import kotlin.jvm.functions.Function0

/**
 * Supplies the dependencies of the map fragment: kind 0 resolves the map manager,
 * kind 1 the permission checker, and any other kind returns the fragment itself.
 */
internal class DependencyProvider(
    private val owner: MapStatsFragment,
    private val kind: Int
) : Function0<Any> {

    override operator fun invoke(): Any = when (kind) {
        // Kinds 0 and 1 look up a dependency by class, passing no qualifier or parameters.
        0 -> j3.b_2.k(owner)
            .a(null, null, GoogleMapManager::class)
        1 -> j3.b_2.k(owner)
            .a(null, null, PermissionChecker::class)
        else -> owner
    }
}
