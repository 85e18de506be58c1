/*
 * Settings for one download throughput test, with millisecond timings, a TestSize and the
 * probability that ProbabilisticConfig requires.
 */
package app.evrovia

import throughput.TestSize

data class ThroughputDownloadTestConfig(
    val downloadUrl: String,
    val downloadTimeoutMs: Long,
    val downloadMonitorCollectionRateMs: Long,
    val testSize: TestSize,
    override val probability: Int
) : ProbabilisticConfig
