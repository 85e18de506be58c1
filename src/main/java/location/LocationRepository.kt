package location

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/** Device location for the map screens, handed to [listener]. Callers check the permission. */
class LocationRepository(context: Context) {
    val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    var listener: LocationListener? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            listener?.onLocationChanged(result.lastLocation)
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10_000L).build()
        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    /** Hands the last known location to the listener once. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdate() {
        locationClient.lastLocation.addOnSuccessListener { listener?.onLocationChanged(it) }
    }
}
