/*
 * Holds the map screen's location permission, location switch, last location and chosen speed
 * filter.
 */
package app.mapstats

import android.location.Location
import preferences.SpeedFilter

data class MapAndStatsUiState(
        var locationPermissionsGranted: Boolean = false,
        var locationEnabled: Boolean = false,
        var location: Location? = null,
        var selectedFilter: SpeedFilter
)
