/*
 * Drives the map and stats screen by keeping one mutable MapAndStatsUiState, posting it wrapped in
 * UiState, and posting header stats and marker lists fetched in viewModelScope coroutines.
 * Locations arrive through onLocationChanged once startLocationUpdates has made this object the
 * repository listener, and stopLocationUpdates undoes that registration. Permission and marker
 * settings decide whether updates start, whether a single update is requested, or whether a
 * permission request action is posted. The selected filter is reread from preferences on each use
 * rather than cached.
 */
package app.mapstats

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import app.speedtest.ServerConfigRepository
import kotlinx.coroutines.launch
import prefs.PreferencesManager
import preferences.SpeedFilter
import ui.TimeRange
import permissions.PermissionChecker
import locationsettings.LocationSettingsDataSource
import markers.MarkerSettings
import base.BaseViewModel
import location.LocationListener
import locationdata.LocationRepository
import coveragemap.presentation.LocationSettingsListener

class MapAndStatsViewModel(
        val permissionChecker: PermissionChecker,
        private val locationRepository: LocationRepository,
        private val locationSettingsDataSource: LocationSettingsDataSource,
        val preferencesManager: PreferencesManager,
        private val speedtestResultPuller: ServerConfigRepository
) : BaseViewModel<MapViewState, FilterEvent>(), LocationListener {

    /**
     * Read only by updateLocationState: while true, a missing permission posts a request even when
     * hasResumed is false.
     */
    var firstLoadPending = true
    /**
     * Built at construction with both flags false and no location; the filter comes from
     * preferences at that moment.
     */
    var uiState =
            MapAndStatsUiState(
                    locationPermissionsGranted = false,
                    locationEnabled = false,
                    selectedFilter = getSelectedFilter()
            )

    /**
     * Its canShowLocation() sets locationEnabled and gates requestLocationUpdate.
     */
    var markerSettings = MarkerSettings(false)

    /**
     * Kept as a field so addListener and removeListener receive the same instance.
     */
    private val locationSettingsObserver = LocationSettingsListener(this, 1)

    /**
     * Null locations are dropped; a non-null one is written into the existing state object, which
     * is then posted again.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            uiState.location = location
            postState(UiState(uiState))
        }
    }

    fun stopLocationUpdates() {
        // Reverses the location updates and settings listener of startLocationUpdates; both undo
        // steps run even if updates never started without permission.
        locationRepository.locationClient.removeLocationUpdates(locationRepository.locationCallback)
        locationSettingsDataSource.removeListener(locationSettingsObserver)
    }

    fun startLocationUpdates(context: Context) {
        val hasLocationPermission = permissionChecker.hasLocationPermission()
        // Replaces the state object, so any earlier location is cleared until the next callback.
        uiState =
                MapAndStatsUiState(
                        locationPermissionsGranted = hasLocationPermission,
                        locationEnabled = markerSettings.canShowLocation(),
                        selectedFilter = getSelectedFilter()
                )
        postState(UiState(uiState))
        // Set before updates start so the first location callback reaches onLocationChanged.
        locationRepository.listener = this

        if (hasLocationPermission) {
            locationRepository.startLocationUpdates()
        }

        // Runs on its own, so header stats may post before or after location callbacks.
        viewModelScope.launch {
            postState(UpdateHeaderStats(speedtestResultPuller.getCurrentHeaderStats()))
        }

        locationSettingsDataSource.addListener(locationSettingsObserver)
    }

    /**
     * Same header fetch as startLocationUpdates, leaving location state untouched.
     */
    fun loadStats() {
        viewModelScope.launch {
            postState(UpdateHeaderStats(speedtestResultPuller.getCurrentHeaderStats()))
        }
    }

    fun getSelectedFilter(): SpeedFilter {
        return preferencesManager.getMapSelectedFilter()
    }

    // Updates the current state object in place, without emitting it.
    fun refreshUiState() {
        // UiState wraps this same instance, so the changes show through states already posted;
        // observers learn of them only when something posts again.
        val state = uiState
        state.locationPermissionsGranted = permissionChecker.hasLocationPermission()
        state.locationEnabled = markerSettings.canShowLocation()
        state.selectedFilter = getSelectedFilter()
    }

    /**
     * With permission, a single update is requested only if canShowLocation() is true; otherwise
     * nothing happens.
     */
    fun updateLocationState(hasResumed: Boolean) {
        if (permissionChecker.hasLocationPermission()) {
            if (markerSettings.canShowLocation()) {
                locationRepository.requestLocationUpdate()
            }
        } else if (firstLoadPending || hasResumed) {
            // Without permission, ask for it on the first load or when explicitly resumed.
            postAction(LocationPermissionAction.REQUEST)
        }
    }

    /**
     * BEST and WORST wrap a nullable result with listOfNotNull, so a missing result posts an empty
     * list.
     */
    fun loadResultsForFilter() {
        when (getSelectedFilter()) {
            SpeedFilter.ALL -> {
                viewModelScope.launch {
                    postState(
                            UpdateMarkers(
                                    speedtestResultPuller.getResultsSince(
                                            System.currentTimeMillis() -
                                                    TimeRange.ALL_TIME.lengthMillis
                                    )
                            )
                    )
                }
            }
            SpeedFilter.BEST -> {
                viewModelScope.launch {
                    postState(UpdateMarkers(listOfNotNull(speedtestResultPuller.getBestResult())))
                }
            }
            SpeedFilter.WORST -> {
                viewModelScope.launch {
                    postState(UpdateMarkers(listOfNotNull(speedtestResultPuller.getWorstResult())))
                }
            }
        }
    }
}
