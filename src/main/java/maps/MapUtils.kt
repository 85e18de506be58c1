package maps

/** Helpers for the result maps that the SDK's mappers fill. */
object MapUtils {
    /** Puts the value under [key] unless it is null, so absent values leave no key. */
    @JvmStatic
    fun putIfNotNull(map: MutableMap<String, Any?>, key: String, value: Any?) {
        if (value != null) map[key] = value
    }
}
