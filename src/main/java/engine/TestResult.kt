package engine

/**
 * A speed test's result so far, as the SDK reports it phase by phase: latency in ms, speeds in
 * kbps; -1 while not measured.
 */
class TestResult {
    @JvmField var latency: Long = -1L
    @JvmField var downloadSpeed: Long = -1L
    @JvmField var uploadSpeed: Long = -1L
    /** The planned length of the download and upload phases in ms, for the progress bar. */
    @JvmField var downloadDuration: Long = 0L
    @JvmField var uploadDuration: Long = 0L
}
