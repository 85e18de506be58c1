package app.mapstats

import model.SpeedTestResult

/**
 * Marker list for the selected filter; BEST and WORST always send one element.
 */
data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapViewState()
