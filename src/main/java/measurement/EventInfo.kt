package measurement

/** What one finished or running load of the player moved. */
interface EventInfo {
    /**
     * Counted into the run's bytes for both completed and canceled loads.
     */
    val bytesLoaded: Long
    val loadDurationMs: Long
}
