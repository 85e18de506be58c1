package utils

import android.content.Context
import android.location.Location

/** Process-wide helpers of the SDK's measurement code. */
object AppUtils {
    /** The application context that the running measurement set. */
    @JvmStatic
    var appContext: Context? = null

    /** Joins the non-null parts with commas. */
    @JvmStatic
    fun join(parts: Array<String?>): String = parts.filterNotNull().joinToString(",")

    /** A location with coordinates inside their ranges and not both zero. */
    @JvmStatic
    fun isValidLocation(location: Location): Boolean =
        location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0 &&
            !(location.latitude == 0.0 && location.longitude == 0.0)
}
