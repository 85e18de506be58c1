/*
 * Captures the device's SDK level once per instance and answers version questions against it. Each
 * isAtLeast getter is recomputed on every read, but always compares that stored value.
 */
package app.core

import android.os.Build

class DeviceSdkInfo(minApiLevel: Int) {
    /**
     * For example, on API 30 isAtLeastApi30 is true and isAtLeastApi31 is false.
     */
    val sdkVersion: Int = Build.VERSION.SDK_INT
    val enabled = true

    /** The SDK runs from API 21 on. */
    val isSupported get() = isAtLeastApi21

    fun isApi23OrAbove(): Boolean = isAtLeastApi23

    val isAtLeastApi18 get() = sdkVersion >= 18
    val isAtLeastApi21 get() = sdkVersion >= 21
    val isAtLeastApi23 get() = sdkVersion >= 23
    val isAtLeastApi24 get() = sdkVersion >= 24
    val isAtLeastApi26 get() = sdkVersion >= 26
    val isAtLeastApi28 get() = sdkVersion >= 28
    val isAtLeastApi29 get() = sdkVersion >= 29
    val isAtLeastApi30 get() = sdkVersion >= 30
    val isAtLeastApi31 get() = sdkVersion >= 31
    val isAtLeastApi33 get() = sdkVersion >= 33
    val isAtLeastApi34 get() = sdkVersion >= 34
    val isAtLeastApi35 get() = sdkVersion >= 35
}
