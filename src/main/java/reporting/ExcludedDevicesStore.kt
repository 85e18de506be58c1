package reporting

import android.content.SharedPreferences
import android.os.Build
import org.json.JSONArray
import org.json.JSONException

/**
 * The device models that the config excludes from crash reporting, kept as a JSON array under
 * "excludedDevices" in the SDK's excluded-devices preferences.
 */
class ExcludedDevicesStore(val preferences: SharedPreferences) {

    fun excludedDevices(): List<String> {
        val json = preferences.getString("excludedDevices", null) ?: return emptyList()
        // Malformed JSON reads as no exclusions, so reporting stays on.
        return try {
            val array = JSONArray(json)
            List(array.length()) { array.getString(it) }
        } catch (e: JSONException) {
            emptyList()
        }
    }

    /**
     * A model must match a whole entry; letter case is ignored.
     */
    fun isDeviceExcluded(): Boolean = excludedDevices().any { it.equals(Build.MODEL, ignoreCase = true) }
}
