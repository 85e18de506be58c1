package maps

/** Writes the SDK's telemetry values into a row map. */
object MapWriter {
    /** Writes the value under the key, null included, so the key is always in the row. */
    @JvmStatic
    fun put(map: HashMap<String, Any?>, key: String, value: Any?) {
        map[key] = value
    }

    /** Writes a library version as the version checker gives it. */
    @JvmStatic
    fun putVersion(map: HashMap<String, Any?>, key: String, version: String?) {
        // A null version is stored as null, so the key is still present.
        map[key] = version
    }
}
