package location

import android.location.Location

/** Receives the device location from [LocationRepository]. */
interface LocationListener {
    /**
     * Null when no location is known.
     */
    fun onLocationChanged(location: Location?)
}
