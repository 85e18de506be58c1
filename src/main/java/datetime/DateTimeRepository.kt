package datetime

import android.os.SystemClock

/**
 * The SDK's clock: wall-clock time for timestamps and elapsed realtime for ages and durations.
 */
class DateTimeRepository {

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Counts from boot including deep sleep and is not moved by clock changes, so durations stay
     * correct.
     */
    fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()

    /** Timestamp given to a reading when it is received. */
    fun getTimeStamp(): Long = currentTimeMillis()
}
