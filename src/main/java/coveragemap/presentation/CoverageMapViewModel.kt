/*
 * Holds the coverage map screen's state and turns permission, location and filter changes into
 * posted states and actions. initialize must run first: it builds the initial UI state, becomes
 * the location repository's listener, registers the settings listener, starts updates when
 * permitted and seeds networks with the id-0 entry. Network and city loads run in viewModelScope
 * through ApplyFilterLambda and LoadCitiesLambda, which read and change networks and
 * filterSettings directly. stopTracking removes the location callback and the settings listener.
 */
package coveragemap.presentation

import android.Manifest
import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import app.coverage.CoverageMapFilterSettings
import app.coverage.NetworkQueryParams
import app.coverage.NetworkTypeFormatter
import app.networks.CacheContract
import app.networks.NetworkListParser
import permissions.PermissionChecker
import app.remoteconfig.RemoteConfigManager
import base.BaseViewModel
import kotlinx.coroutines.launch
import location.LocationListener
import locationdata.LocationRepository
import markers.MarkerSettings
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import locationsettings.LocationSettingsDataSource

class CoverageMapViewModel(
    val permissionChecker: PermissionChecker,
    val locationRepository: LocationRepository,
    val cityRepository: CacheContract,
    val selectedNetworkTypeMapper: NetworkTypeFormatter,
    val networkTypeRequestMapper: NetworkTypeFormatter,
    val networksRepository: NetworkListParser,
    val locationSettingsDataSource: LocationSettingsDataSource,
    firebaseConfig: RemoteConfigManager
) : BaseViewModel<CoverageMapViewState, CoverageMapAction>(),
    LocationListener {
    /**
     * A single mutable state object: callbacks change its fields in place and then post it wrapped
     * in UiState.
     */
    var state = CoverageMapUiState()
    /**
     * Its enabled flag decides whether updateLocation requests a location, and it is passed as the
     * trips flag of each granted permission state.
     */
    var locationPermission = MarkerSettings(false)
    /**
     * Entry id 0 is the "All" option. ApplyFilterLambda replaces all other entries.
     */
    val networks = arrayListOf<OperatorNetwork>()
    /**
     * Fallback name used when no network matches the selected id. initialize replaces it with the
     * localized label.
     */
    var selectedNetworkName = "All"
    var locationRequested = false
    /**
     * Created once and then changed in place by updateSelectedNetwork and ApplyFilterLambda. The
     * third argument comes from the remote coverage config.
     */
    val filterSettings = CoverageMapFilterSettings(
        true,
        true,
        firebaseConfig.fetchCoverageConfig().is5GEnabled,
        false,
        0,
        "",
        ""
    )
    var firstLoad = true
    /** Set once location permission is granted, cleared when it is denied. */
    var loaded = false
    var isPaused = false

    /**
     * The same instance is added in initialize and removed in stopTracking.
     */
    val settingsListener =
        LocationSettingsListener(this, 0)

    override fun onLocationChanged(location: Location?) {
        // Null locations are ignored. Otherwise the stored location is updated and the whole state
        // is posted again.
        if (location != null) {
            state.location = location
            postState(
                UiState(state)
            )
        }
    }

    override fun stopTracking() {
        locationRepository.locationClient.removeLocationUpdates(locationRepository.locationCallback)
        locationSettingsDataSource.removeListener(settingsListener)
    }

    override fun initialize(context: Context) {
        // The context is used only for this label, which also names the id-0 network entry below.
        selectedNetworkName = context.getString(R.string.label_all)
        val permitted = permissionChecker.hasLocationPermission()

        state =
            CoverageMapUiState(
                permissionState = resolveLocationState(),
                filterSettings = filterSettings
            )

        postState(
            UiState(state)
        )

        locationRepository.listener = this

        if (permitted) {
            locationRepository.startLocationUpdates()
        }

        locationSettingsDataSource.addListener(settingsListener)

        // Each initialize call appends another id-0 entry.
        networks.add(
            OperatorNetwork(
                0,
                selectedNetworkName
            )
        )
        // The selected id is still 0 here, so the name resolves to the entry just added.
        updateSelectedNetwork()
    }

    /**
     * There are three outcomes. With permission and locationPermission.enabled, it requests a
     * location. With permission but not enabled, it posts the current state again. Without
     * permission, it posts RequestLocationPermission.
     */
    fun updateLocation() {
        if (permissionChecker.hasLocationPermission()) {
            if (locationPermission.enabled) {
                locationRepository.requestLocationUpdate()
            } else {
                postState(
                    UiState(state)
                )
            }
        } else {
            postAction(CoverageMapActions.RequestLocationPermission)
        }
    }

    fun refreshPermissionState() {
        // The permission state is recomputed first, so both the posted state and updateLocation
        // see the current grant.
        state.permissionState = resolveLocationState()
        postState(UiState(state))
        updateLocation()
    }

    /**
     * The type text comes from the mapper. The network name comes from the networks entry whose id
     * equals selectedNetworkId, or from selectedNetworkName when none matches. For example, after
     * initialize, selected id 7 with no entry 7 gives the localized "All" label.
     */
    fun updateSelectedNetwork() {
        val selectedName =
            selectedNetworkTypeMapper.compatToDisplayFormatted(filterSettings)
        val network = networks.firstOrNull { n ->
            n.networkId == filterSettings.selectedNetworkId
        }

        filterSettings.selectedNetworkTypeDisplay = selectedName

        filterSettings.selectedNetworkName =
            network?.name ?: selectedNetworkName

        state.filterSettings = filterSettings

        postState(
            UpdateFilterSelected(
                filterSettings
            )
        )
    }

    /**
     * Without location permission the state is always NoLocationPermission. With permission,
     * PartialLocationPermission is chosen only when background location is supported and not granted.
     */
    fun resolveLocationState(): LocationPermissionState =
        when {
            !permissionChecker.hasLocationPermission() -> NoLocationPermission
            else -> {
                // In both granted branches, the trips flag mirrors locationPermission.enabled.
                val shouldEnableTrips = locationPermission.enabled
                when {
                    // When the API 29 check is false, any foreground grant yields
                    // FullLocationPermission.
                    permissionChecker.sdkChecker.isAtLeastApi29 &&
                        !permissionChecker.isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ->
                        PartialLocationPermission(shouldEnableTrips)
                    else -> FullLocationPermission(shouldEnableTrips)
                }
            }
        }

    /**
     * loaded is set and updates are started before refreshPermissionState, so its updateLocation
     * call runs after updates have begun.
     */
    fun onLocationPermissionGranted() {
        loaded = true
        locationRepository.startLocationUpdates()
        refreshPermissionState()
    }

    fun loadCities() {
        // The job belongs to viewModelScope and ends when that scope is cancelled. The fetch
        // itself runs on IO inside LoadCitiesLambda.
        viewModelScope.launch { LoadCitiesLambda(this@CoverageMapViewModel)() }
    }

    fun loadNetworks(params: NetworkQueryParams) {
        // The params supply bounds, zoom and network ids. Network types come from filterSettings
        // instead.
        viewModelScope.launch { ApplyFilterLambda(this@CoverageMapViewModel, params)() }
    }

    fun reportError(error: CoverageMapViewState) {
        // The given error state is posted unchanged.
        postState(error)
    }

    /** Turns a user intent from the screen's buttons into what the fragment does. */
    fun dispatch(action: CoverageMapAction) {
        // Several intents are remapped to a different action before posting. For example, LocateMe
        // posts OpenSettings. Any action not listed is posted unchanged.
        when (action) {
            is OperatorsChangedEvent -> postAction(ShowNetworks(action.filterSettings, action.networks))
            CoverageMapActions.LocationPermissionRequired,
            CoverageMapActions.CloseCoverageDisclaimer -> postAction(CoverageMapActions.RequestLocationPermission)
            CoverageMapActions.CloseMapCard -> postAction(CoverageMapActions.DismissBackgroundDialog)
            CoverageMapActions.FilterDisclaimer -> postAction(CoverageMapActions.ShowBackgroundPrompt)
            // the background dialog's enable button: the system asks once, later taps open the settings
            CoverageMapActions.RequestLocation -> postAction(CoverageMapActions.RequestBackgroundPermission)
            CoverageMapActions.LocateMe -> postAction(CoverageMapActions.OpenSettings)
            else -> postAction(action)
        }
    }
}
