/*
 * Carries the outcome of one download throughput test, from speeds and timings to edge-location
 * diagnostics and sampled time and byte series.
 */
package app.speedtest2

data class ThroughputDownloadTestResult(
    val speed: Double,
    val throughputAverage: Double,
    val testServer: String?,
    val testSize: Long,
    val tpStatus: Int,
    val dnsLookupTime: Int,
    val ttfa: Int,
    val ttfb: Int,
    val diagnosticAws: String?,
    val awsEdgeLocationDownload: String?,
    val awsXCacheDownload: String?,
    val samplingTimes: List<*>?,
    val samplingCumulativeBytes: List<*>?,
) {
    /**
     * Builds a placeholder result: speeds are 0.0, timings -1, and text and sample lists null, so
     * only size and status vary, each defaulting to -1.
     */
    constructor(
        testSize: Long = -1L,
        tpStatus: Int = -1,
    ) : this(
        0.0,
        0.0,
        null as String?,
        testSize,
        tpStatus,
        -1,
        -1,
        -1,
        null as String?,
        null as String?,
        null as String?,
        null,
        null,
    )
}
