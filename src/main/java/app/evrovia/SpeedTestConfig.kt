/*
 * Tunes speed tests: download and upload durations split by background, foreground and foreground
 * Wi-Fi, thread counts, kilobyte thresholds, timeouts, traffic sampling frequencies, ping count
 * and timing, chunking settings for cloudfront and cloudflare, and nested server selection
 * settings in TestConfig.
 */
package app.evrovia

data class SpeedTestConfig(
    val downloadDurationBg: Int,
    val downloadDurationFg: Int,
    val downloadDurationFgWifi: Int,
    val uploadDurationFgWifi: Int,
    val downloadThreads: Int,
    val downloadThresholdInKilobytes: Long,
    val downloadTimeout: Int,
    val downloadTrafficDataFrequencyMs: Long,
    val numPings: Int,
    val pingMaxDuration: Int,
    val pingTimeout: Int,
    val pingWaitTime: Long,
    val uploadDurationBg: Int,
    val uploadDurationFg: Int,
    val uploadThreads: Int,
    val uploadThresholdInKilobytes: Long,
    val uploadTimeout: Int,
    val uploadTrafficDataFrequencyMs: Long,
    val cloudfrontChunkingMethod: Int,
    val cloudfrontChunkSize: Int,
    val cloudflareChunkingMethod: Int,
    val cloudflareChunkSize: Int,
    val testConfig: TestConfig
)
