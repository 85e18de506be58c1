package assistant.recipe

import org.json.JSONObject

/** What a matching recipe yields: its list priority, the result code and an optional intent URI. */
data class AssistantResult(
    val listPriority: Int,
    val action: Int,
    val androidIntentUri: String?
) {
    /** Writes the keys that the recipe parser reads back. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("priority", listPriority)
        put("result_code", action)
        // A null URI leaves the key out entirely, so the parser finds no android_intent_uri.
        if (androidIntentUri != null) put("android_intent_uri", androidIntentUri)
    }
}
