package app.core

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/**
 * The app's standby bucket as the system sets it (active, working set, frequent, rare,
 * restricted); the app-bucket trigger follows it.
 */
class SystemStatus(private val context: Context) {

    /** UsageStatsManager's STANDBY_BUCKET_* value, or -1 before API 28 or when it cannot be read. */
    fun appStandbyBucket(): Int {
        // Standby buckets exist from API 28. Earlier devices report -1.
        if (Build.VERSION.SDK_INT < 28) return -1
        val usageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager? ?: return -1
        // A failed read counts as unknown (-1) rather than reaching the trigger.
        return try {
            usageStatsManager.appStandbyBucket
        } catch (e: RuntimeException) {
            -1
        }
    }
}
