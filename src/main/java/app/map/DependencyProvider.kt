package app.map

import maps.GoogleMapManager
import permissions.PermissionChecker

import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.get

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
        0 -> owner
            .get<GoogleMapManager>()
        1 -> owner
            .get<PermissionChecker>()
        else -> owner
    }
}
