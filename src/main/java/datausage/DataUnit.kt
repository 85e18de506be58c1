package datausage

/** What a traffic counter counts. */
enum class DataUnit { BYTES, PACKETS, DROPPED }
