package app.common

import android.content.Context

/**
 * The SDK's id in the app and the ids of the other SDK instances that share the app, kept in the
 * SDK's preferences.
 */
class SdkHelper(context: Context) {

    /**
     * Values written with apply() are saved to disk in the background.
     */
    private val preferences = context.getSharedPreferences("raltatia_sdk_preferences", Context.MODE_PRIVATE)

    fun getSdkId(): String? = preferences.getString("sdk_id", null)

    fun setSdkId(id: String) {
        preferences.edit().putString("sdk_id", id).apply()
    }

    /** The comma-separated ids as a list; null while none is stored. */
    fun getSdkIdListInTheApp(): List<String>? =
        preferences.getString("sdk_id_list", null)?.split(",")?.filter { it.isNotBlank() }

    /**
     * Stored as given. The getter drops blank entries, so "a,,b" reads back as [a, b].
     */
    fun setSdkIdListInTheApp(ids: String) {
        preferences.edit().putString("sdk_id_list", ids).apply()
    }
}
