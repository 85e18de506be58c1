package util

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/**
 * Device facts read once for the SDK's app info; -1 means the value could not be read.
 */
object DeviceUtils {

    /** Total RAM of the device in bytes. */
    @JvmStatic
    fun getMemoryBytes(context: Context): Long = try {
        // Any failure, including a missing activity service, gives -1 instead of throwing.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is in bytes, e.g. 4294967296 for 4 GiB.
        memoryInfo.totalMem
    } catch (e: Exception) {
        -1L
    }

    /** API level of the Android release the device runs. */
    @JvmStatic
    fun getApiLevel(@Suppress("UNUSED_PARAMETER") context: Context): Int = try {
        Build.VERSION.SDK_INT
    } catch (e: Exception) {
        -1
    }
}
