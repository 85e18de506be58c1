package coveragemap.presentation

import android.location.Location
import app.coverage.CoverageMapFilterSettings

/** What the coverage map shows: permission state, last location and the network filter. */
data class CoverageMapUiState(
    var permissionState: LocationPermissionState = NoLocationPermission,
    var filterSettings: CoverageMapFilterSettings? = null,
    var location: Location? = null
)
