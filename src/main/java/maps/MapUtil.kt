package maps

/** Helpers for the value maps of result rows. */
object MapUtil {
    /** Puts [value] under [key] unless it is null. */
    @JvmStatic
    fun putIfNotNull(values: MutableMap<String, Any?>, key: String, value: Any?) {
        // A null value leaves any earlier value under the key untouched.
        if (value != null) values[key] = value
    }
}
