package maps

import android.content.Context
import app.performance.AppPerformance
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import meteor.test.and.grade.internet.connection.speed.Application
import model.SpeedTestResult

/** Holds a screen's Google map and the markers of the speed-test results shown on it. */
class GoogleMapManager(val context: Context) {
    @JvmField
    var map: GoogleMap? = null

    /** Result id to its marker. */
    @JvmField
    val markers = HashMap<Long, Marker>()

    @JvmField
    val iconFactory = MarkerIconFactory()

    /**
     * A null location does nothing. A zoom of zero or less moves the camera but keeps the map's
     * current zoom.
     */
    fun moveCamera(location: LatLng?, zoom: Float) {
        if (location == null) return
        map?.moveCamera(if (zoom > 0f) CameraUpdateFactory.newLatLngZoom(location, zoom) else CameraUpdateFactory.newLatLng(location))
    }

    /**
     * Pans over durationMs and keeps the current zoom. A null location does nothing.
     */
    fun animateCamera(location: LatLng?, durationMs: Int) {
        if (location == null) return
        map?.animateCamera(CameraUpdateFactory.newLatLng(location), durationMs, null)
    }

    /**
     * Puts a marker for [result] on the map; [zIndex] keeps earlier results of a list drawn above
     * later ones.
     */
    fun showMarker(result: SpeedTestResult, zIndex: Float) {
        // Until the map is set, no marker is made and nothing is added to markers.
        val googleMap = map ?: return
        // Its icon is made as a rename remakes it (EditorActionHandler): the name on the rating's colour.
        val config = Application.dataService
        // The data service's config is loaded first because its requirements are read to rate the
        // result.
        config.ensureLoaded()
        val marker = googleMap.addMarker(
            MarkerOptions()
                .position(LatLng(result.latitude, result.longitude))
                .title(result.name)
                .snippet("${result.downloadSpeed} / ${result.uploadSpeed} kbit/s, ${result.latency} ms")
                .icon(iconFactory.createIcon(result.name, AppPerformance.classify(config.requirements, result)))
                .zIndex(zIndex)
        ) ?: return
        // The tag lets a click handler get the result back. A result id shown twice keeps only its
        // latest marker in markers.
        marker.tag = result
        markers[result.id] = marker
    }

    companion object {
        /** Where a map starts before the user's location is known. */
        @JvmField
        val DEFAULT_LOCATION = LatLng(51.5072, -0.1276)
    }
}
