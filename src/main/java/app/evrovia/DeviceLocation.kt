package app.evrovia

import android.os.SystemClock
import datetime.DateTimeRepository

/**
 * Location snapshot where 0.0 coordinates mean no location and -1L marks any timestamp that was
 * never set.
 */
data class DeviceLocation(
    // default coordinates of 0.0 mean that no location is available
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val provider: String = "saved",
    // -1L marks a timestamp that is not set
    val elapsedRealTimeMillis: Long = -1L,
    val receiveTime: Long = -1L,
    val utcTime: Long = -1L,
    val altitude: Double = 0.0,
    val speed: Float = 0.0f,
    val bearing: Float = 0.0f,
    val accuracy: Float = 0.0f,
    val satelliteCount: Int = 0,
    val isFromMockProvider: Boolean = false,
    val mslAltitudeMeters: Double? = null,
    val mslAltitudeAccuracyMeters: Float? = null,
    val altitudeAccuracyMeters: Float? = null,
) {

    /**
     * Age of the fix in milliseconds; an unset timestamp of -1L makes the result one larger than
     * the current clock reading.
     */
    fun elapsedSince(
        dateTimeRepository: DateTimeRepository,
        locationConfig: LocationConfig
    ) = if (locationConfig.timeSource == 1) { // wall-clock time against the UTC fix time
        dateTimeRepository.currentTimeMillis() - utcTime
    } else { // elapsed realtime against the fix's elapsed realtime
        dateTimeRepository.elapsedRealtime() - elapsedRealTimeMillis
    }

    /**
     * A fix at exactly 0.0, 0.0 is treated as no location, but one zero coordinate alone still
     * counts.
     */
    fun hasLocation(): Boolean = latitude != 0.0 || longitude != 0.0

    /**
     * Fresh only with coordinates and an age strictly below maxAgeMillis, so an age equal to it is
     * stale.
     */
    fun isFresh(
        dateTimeRepository: DateTimeRepository,
        locationConfig: LocationConfig
    ) = hasLocation() && elapsedSince(dateTimeRepository, locationConfig) <
            locationConfig.maxAgeMillis
}
