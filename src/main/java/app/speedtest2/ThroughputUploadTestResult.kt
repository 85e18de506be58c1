/*
 * Carries the outcome of one upload throughput test, including the server timestamp, timings,
 * diagnostics and sampled series.
 */
package app.speedtest2

data class ThroughputUploadTestResult(
    val speed: Double,
    val throughputAverage: Double,
    val testServer: String?,
    val testServerTimestamp: Long,
    val testSize: Long,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val awsDiagnostic: String?,
    val awsEdgeLocation: String?,
    val samplingTimes: List<*>?,
    val samplingCumulativeBytes: List<*>?,
) {
    /**
     * Builds a placeholder result: speeds are 0.0, server timestamp and timings -1, and text and
     * lists null, while size and status default to -1.
     */
    constructor(
        testSize: Long = -1L,
        testStatus: Int = -1,
    ) : this(
        0.0,
        0.0,
        null as String?,
        -1L,
        testSize,
        testStatus,
        -1,
        -1,
        null as String?,
        null as String?,
        null,
        null,
    )
}
