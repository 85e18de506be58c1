package maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/** Shows a tapped result's details without moving the camera. */
class MapMarkerClickListener : GoogleMap.OnMarkerClickListener {
    /**
     * Returning true consumes the click, so the map's default camera move is skipped.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        marker.showInfoWindow()
        return true
    }
}
