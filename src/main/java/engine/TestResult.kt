package engine

/**
 * A speed test's result so far, as the SDK reports it phase by phase: latency in ms, speeds in
 * kbps; -1 while not measured.
 */
class TestResult {
    @JvmField var latency: Long = -1L
    @JvmField var downloadSpeed: Long = -1L
    @JvmField var uploadSpeed: Long = -1L
}
