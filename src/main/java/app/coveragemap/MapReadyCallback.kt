/*
 * Sets up a GoogleMap once it is ready, for one of two host fragments chosen by kind. For the
 * coverage map, it stores the map on the fragment, applies the zoom limits from config, the style
 * and the UI flags, registers the fragment for camera idle events, and animates to the default
 * location. For the stats map, it configures the map through the fragment's presenter, moves the
 * camera at zoom 12, and then asks the view model to update the location state and load results.
 */
package app.coveragemap

import meteor.test.and.grade.internet.connection.speed.R
import mvi.BaseMviFragment
import maps.GoogleMapManager
import maps.MapMarkerClickListener
import logging.Logger
import app.map.MapStatsFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions

/**
 * Ready to interact with the Map as soon as we have a map reference
 *
 * kind: 0 - [CoverageMapFragment]
 * else - [MapStatsFragment]
 */
class MapReadyCallback(private val host: BaseMviFragment<*, *, *>, private val kind: Int) : OnMapReadyCallback {

    /**
     * Both getters cast host on every access, so using the wrong one for the given kind throws
     * ClassCastException.
     */
    private val coverageMapFragment
        get() = (host as CoverageMapFragment)

    private val mapPresenter
        get() = (host as MapStatsFragment).mapPresenter


    override fun onMapReady(map: GoogleMap) {
        when (kind) {
            0 -> {
                coverageMapFragment.map = map
                coverageMapFragment.apply {
                    // defaultZoom is stored on the fragment, and this method also uses it below
                    // for the first camera move.
                    val coverageConfig = featureFlags.fetchCoverageConfig()

                    defaultZoom = coverageConfig.defaultZoom

                    val minZoom = coverageConfig.minZoom
                    val maxZoom = coverageConfig.maxZoom

                    // When the fragment has no context, the style options stay null and are passed
                    // to setMapStyle as they are.
                    val mapStyleOptions = context?.let {
                        MapStyleOptions.loadRawResourceStyle(
                            it, R.raw.coverage_map_style
                        )
                    }

                    map.setMapStyle(mapStyleOptions)
                    map.setMinZoomPreference(minZoom)
                    map.setMaxZoomPreference(maxZoom)

                    map.uiSettings.isMyLocationButtonEnabled = false
                    map.uiSettings.isZoomControlsEnabled = false

                    // Turns on the my-location layer only after the permission check, because the
                    // Maps SDK throws SecurityException when it is enabled without location
                    // permission.
                    if (permissionChecker.hasPermission()) {
                        map.isMyLocationEnabled = true
                    }

                    map.setOnCameraIdleListener(coverageMapFragment)

                    // Animates to the default location, unlike the stats branch, which jumps with
                    // moveCamera.
                    val update = CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, defaultZoom)

                    map.animateCamera(update)
                }
            }

            else -> {
                val fragment = host as MapStatsFragment
                // Set the map
                with(mapPresenter) {
                    if (map != null) {
                        this.map = map
                        // Rotation gestures are turned off only on the stats map.
                        map.uiSettings.isRotateGesturesEnabled = false
                        this.map?.setOnMarkerClickListener(MapMarkerClickListener())
                    }

                    val style =
                        MapStyleOptions.loadRawResourceStyle(fragment.requireContext(), R.raw.coverage_map_style)
                    // A failure to apply the style is logged as a warning and the camera setup
                    // still runs.
                    try {
                        this.map?.setMapStyle(style)
                    } catch (e: Exception) {
                        Logger.w(e, "GoogleMapManager")
                    }
                    // Zoom 12 is fixed here, whereas the coverage branch reads its zoom from
                    // config.
                    this.map?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            GoogleMapManager.DEFAULT_LOCATION,
                            12f
                        )
                    )
                }

                map.uiSettings.run {
                    isMyLocationButtonEnabled = false
                    isZoomControlsEnabled = false
                }

                if (fragment.viewModel.permissionChecker.hasPermission()) {
                    map.isMyLocationEnabled = true
                }
                // Runs after the map is stored on the presenter and the camera is placed, passing
                // false to updateLocationState before loading the filtered results.
                fragment.viewModel.updateLocationState(false)
                fragment.viewModel.loadResultsForFilter()
            }
        }
    }
}
