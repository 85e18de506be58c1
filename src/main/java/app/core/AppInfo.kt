/*
 * Gathers app and device facts when constructed: Kotlin runtime version, package name, minimum SDK
 * (null below API 24), memory bytes and API level. Memory and API level use -1 to mean not yet
 * known, and their getters ask DeviceUtils again while the cached value is still -1.
 */
package app.core

import android.content.Context
import android.os.Build
import util.DeviceUtils
import kotlin.KotlinVersion

class AppInfo(
    val context: Context,
    deviceSdk: DeviceSdkInfo
) {
    val kotlinVersion: String = KotlinVersion.CURRENT.toString()
    var packageName: String = context.packageName
    val minSdkVersion: Int? = if (deviceSdk.isAtLeastApi24) context.applicationInfo.minSdkVersion else null


    var memoryBytes: Long = DeviceUtils.getMemoryBytes(context)
    val memory: Long
        get() {
            return if (memoryBytes != -1L) {
                memoryBytes
            } else {
                memoryBytes = DeviceUtils.getMemoryBytes(context)
                memoryBytes
            }
        }

    var apiLevel: Int = DeviceUtils.getApiLevel(context)
    val apiLevelChecking: Int
        get() {
            return if (apiLevel != -1) {
                apiLevel
            } else {
                apiLevel = DeviceUtils.getApiLevel(context)
                apiLevel
            }
        }
    var bootTime: Long = -1

    /**
     * Depends on apiLevel being declared above, because property initializers run in declaration
     * order.
     */
    val isApi29OrAbove: Boolean = apiLevelChecking >= Build.VERSION_CODES.Q

    val isApi31OrAbove: Boolean = apiLevelChecking >= Build.VERSION_CODES.S

    init {
        apiLevelChecking
    }

}
