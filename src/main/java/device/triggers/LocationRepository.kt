package device.triggers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import app.core.SdkServiceLocator
import app.evrovia.DeviceLocation
import repository.KeyValueRepository

/**
 * The SDK's last known device location; an empty DeviceLocation until one is read. A read
 * location is also kept under "key_last_location" in the SDK's key-value store.
 */
class LocationRepository {
    @Volatile
    var lastLocation: DeviceLocation = DeviceLocation()

    val lastLocationStore: KeyValueRepository get() = SdkServiceLocator.instance.keyValueRepository()

    /** With a location permission, takes the newest last-known fix of the location providers. */
    fun requestLocationUpdate() {
        val context = SdkServiceLocator.instance.context()
        // Either fine or coarse permission is enough.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return
        val location = try {
            // Only enabled providers are asked, those without a fix are skipped, and the fix with
            // the newest wall-clock time wins.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // If the permission is revoked between the check and this read, the previous location
            // is kept.
            null
        } ?: return
        // Nanoseconds become milliseconds: 5_000_000_000 ns gives 5000 ms. A null provider is
        // stored as "saved".
        lastLocation = DeviceLocation(
            location.latitude, location.longitude, location.provider ?: "saved",
            location.elapsedRealtimeNanos / 1_000_000, SystemClock.elapsedRealtime(), location.time,
            location.altitude, location.speed, location.bearing, location.accuracy
        )
        // Stored as "latitude,longitude,time", for example "12.5,-3.25,1000".
        lastLocationStore.putString("key_last_location", "${location.latitude},${location.longitude},${location.time}")
    }
}
