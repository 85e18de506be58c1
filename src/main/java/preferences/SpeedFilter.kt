package preferences

/** Which results the map shows; [value] is what the "pref_map_filter" preference stores. */
enum class SpeedFilter(val value: Int) {
    /**
     * These numbers are stored, so changing them reinterprets filters users have already saved.
     */
    ALL(0),
    BEST(1),
    WORST(2)
}
