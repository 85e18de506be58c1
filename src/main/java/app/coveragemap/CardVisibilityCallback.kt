/*
 * Implements a no-argument callback that casts the given permission state to one of two concrete
 * types, chosen by kind, and reads its locationEnabled flag. When the flag is true it hides the
 * fragment's filter card; otherwise it calls the fragment's showOverlayCard.
 */
package app.coveragemap

import android.view.View
import coveragemap.presentation.FullLocationPermission
import coveragemap.presentation.LocationPermissionState
import coveragemap.presentation.PartialLocationPermission

/**
 * Hides the overlay card when the state flag is set, otherwise toggles it.
 *
 * kind 0: [FullLocationPermission]
 *
 * else: [PartialLocationPermission]
 */
class CardVisibilityCallback(
    private val state: LocationPermissionState,
    private val fragment: CoverageMapFragment,
    private val kind: Int
) :
    () -> Unit {
    /**
     * Both branches act the same and differ only in the cast, so a kind that does not match the
     * runtime type of state throws ClassCastException.
     */
    override fun invoke() = when (kind) {
        0 -> {
            if ((state as FullLocationPermission).locationEnabled) {
                fragment.binding!!.filterCard.root.visibility = View.GONE
            } else {
                fragment.showOverlayCard()
            }
        }
        else -> {
            if ((state as PartialLocationPermission).locationEnabled) {
                fragment.binding!!.filterCard.root.visibility = View.GONE
            } else {
                fragment.showOverlayCard()
            }
        }
    }
}
