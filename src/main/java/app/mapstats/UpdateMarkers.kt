package app.mapstats

import model.SpeedTestResult

/**
 * Marker list for the selected filter; BEST and WORST send at most one element.
 */
data class UpdateMarkers(val speedTestResults: List<SpeedTestResult>) : MapViewState()
