/*
 * Settings for one upload throughput test: URL and HTTP method, millisecond timings, a suffix
 * range, a TestSize, four Boolean flags for traffic-stats, end-time and HEAD-request handling, and
 * the ProbabilisticConfig probability.
 */
package app.evrovia

import throughput.TestSize

data class ThroughputUploadTestConfig(
    val uploadUrl: String,
    val uploadHttpMethod: String,
    val uploadTimeoutMs: Long,
    val uploadUrlSuffixRange: Int,
    val uploadMonitorCollectionRateMs: Long,
    val uploadTrafficStatsFrequencyMs: Long,
    val uploadWaitForTrafficStatsToComplete: Boolean,
    val uploadSkipTrafficStatsEndTime: Boolean,
    val uploadUseServerResponseEndTime: Boolean,
    val uploadPerformHeadRequest: Boolean,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilisticConfig
