package app.coveragemap

import android.view.View
import app.permission.LocationPermissionState
import coveragemap.presentation.LocationState
import coveragemap.presentation.MapLoadState

/**
 * Hides the overlay card when the state flag is set, otherwise toggles it.
 *
 * kind 0: [MapLoadState]
 *
 * else: [LocationState]
 */
class CardVisibilityCallback(
    private val state: LocationPermissionState,
    private val fragment: CoverageMapFragment,
    private val kind: Int
) :
    () -> Any {
    /**
     * Casts state by kind; a kind that does not match the state's actual type throws
     * ClassCastException.
     */
    override fun invoke() = when (kind) {
        0 -> {
            // A loaded map always hides the card; toggling happens only while the map is not
            // loaded.
            if ((state as MapLoadState).isLoaded) {
                fragment.binding!!.overlayPanel.cardView.visibility = View.GONE
            } else {
                fragment.toggleOverlayCard()
            }
        }
        else -> {
            // A ready location always hides the card; otherwise the card is toggled.
            if ((state as LocationState).isReady) {
                fragment.binding!!.overlayPanel.cardView.visibility = View.GONE
            } else {
                fragment.toggleOverlayCard()
            }
        }
    }
}
