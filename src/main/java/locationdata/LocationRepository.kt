/*
 * Forwards device locations from the fused location client to a single listener, either as a
 * stream of periodic updates or as one last known fix. Both paths return without doing anything
 * while the permission checker denies location access.
 */
package locationdata

import android.annotation.SuppressLint
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import location.LocationListener
import permissions.PermissionChecker

/** Device location for the map screens, handed to [listener] while location permission is held. */
class LocationRepository(
    val locationClient: FusedLocationProviderClient,
    private val permissionChecker: PermissionChecker
) {
    /**
     * Only one listener is held; assigning another replaces the first.
     */
    var listener: LocationListener? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // The newest fix of the delivered batch, which the listener accepts as nullable.
            listener?.onLocationChanged(result.lastLocation)
        }
    }

    /**
     * The lint check is suppressed because permission is checked at run time through
     * permissionChecker instead.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (!permissionChecker.hasLocationPermission()) return
        // Balanced power accuracy with a 10,000 ms (10 s) update interval.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10_000L).build()
        // Callbacks are delivered on the main thread.
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    /** Hands the last known location to the listener once. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdate() {
        if (!permissionChecker.hasLocationPermission()) return
        // The last location can be null when the device has no fix yet; the listener receives it
        // as is.
        locationClient.lastLocation.addOnSuccessListener { listener?.onLocationChanged(it) }
    }
}
