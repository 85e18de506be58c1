/*
 * Wraps each location-service change in MarkerSettings on the chosen view model and has it
 * recompute its state; the cast follows kind, so a mismatched viewModel throws ClassCastException.
 */
package coveragemap.presentation

import app.mapstats.MapAndStatsViewModel
import app.mapstats.UiState as MapUiState
import markers.MarkerSettings
import locationsettings.LocationSettingsDataSource

/**
 * Hands location-service changes to a map view model.
 *
 * kind 0: [CoverageMapViewModel]
 *
 * else: [MapAndStatsViewModel]
 */
class LocationSettingsListener(private val viewModel: Any, private val kind: Int) :
    LocationSettingsDataSource.Listener {

    override fun onLocationSettingsChanged(enabled: Boolean) {
        when (kind) {
            0 -> with(viewModel as CoverageMapViewModel) {
                locationPermission = MarkerSettings(enabled)
                refreshPermissionState()
            }

            else -> with(viewModel as MapAndStatsViewModel) {
                markerSettings = MarkerSettings(enabled)
                // Runs after the assignment so the recomputed state sees the new setting; the post
                // then sends that state wrapped in MapUiState.
                refreshUiState()
                postState(MapUiState(uiState))
            }
        }
    }
}
