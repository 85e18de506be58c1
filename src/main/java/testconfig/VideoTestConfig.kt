package testconfig

/** The settings of one video run: the picked item and the test's lengths and timeouts. */
data class VideoTestConfig(
    val probability: Int,
    val host: String,
    val resource: String,
    val quality: String,
    val testLengthMs: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Long,
    val bufferingTimeoutMs: Long,
    val seekingTimeoutMs: Long,
    val videoInfoRequestTimeoutMs: Long,
    val extendedMode: Boolean,
    val urlResolutionMode: Int,
    val resolution: String?,
    val samplingPercentage: Int,
    val maxPlaybackDurationMs: Long,
    val trafficStatsIntervalMs: Long = 500L
)
