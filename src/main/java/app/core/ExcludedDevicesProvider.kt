/*
 * Works as a factory function whose result depends on mode. Mode 0 yields the private
 * SharedPreferences file named excludedDevices. Any other mode wraps the core's preferences in an
 * ExcludedDevicesStore, so callers must cast the Any result.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import reporting.ExcludedDevicesStore

class ExcludedDevicesProvider(
    val core: SdkCore,
    val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        return when (mode) {
            0 -> core.context().getSharedPreferences(
                "excludedDevices", Context.MODE_PRIVATE
            )

            else -> {
                val preferences = core.excludedDevicesPreferences.value as SharedPreferences
                ExcludedDevicesStore(preferences)
            }
        }
    }
}
