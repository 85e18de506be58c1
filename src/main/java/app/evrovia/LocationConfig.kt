package app.evrovia

/**
 * How a location's age is judged: timeSource 1 compares wall-clock time with the fix's UTC time,
 * any other value compares elapsed realtime; a fix is fresh while younger than maxAgeMillis.
 */
data class LocationConfig(
    val timeSource: Int,
    val maxAgeMillis: Long
)
