/*
 * A mutable holder that starts every number at 0 and every server list and the selection method at
 * null until they are filled. Nothing here validates values, so a missing setting reads as 0 or
 * null.
 */
package measurement

/** The speed test's run settings, filled from the SDK's remote speed-test config. */
class SpeedTestConfig {
    /**
     * Download durations come in background, foreground and foreground-on-Wi-Fi variants; nothing
     * in this class picks among them.
     */
    var downloadThreads = 0
    /**
     * null until set, not an empty list.
     */
    var downloadServers: ArrayList<ServerEndpoint>? = null
    var downloadTimeout = 0
    var downloadDurationBg = 0
    var downloadDurationFg = 0
    var downloadDurationFgWifi = 0
    var downloadThresholdInKilobytes = 0L
    var downloadTrafficDataFrequencyMs = 0L
    var uploadThreads = 0
    var uploadServers: ArrayList<ServerEndpoint>? = null
    var uploadDurationBg = 0
    var uploadDurationFg = 0
    var uploadDurationFgWifi = 0
    var uploadTimeout = 0
    var uploadThresholdInKilobytes = 0L
    var uploadTrafficDataFrequencyMs = 0L
    var latencyServers: ArrayList<ServerEndpoint>? = null
    var pingWaitTime = 0L
    var numPings = 0
    var pingMaxDuration = 0
    var pingTimeout = 0
    /**
     * A general threshold plus one per network generation.
     */
    var serverSelectionLatencyThreshold = 0
    var serverSelectionLatencyThreshold2g = 0
    var serverSelectionLatencyThreshold2gp = 0
    var serverSelectionLatencyThreshold3g = 0
    var serverSelectionLatencyThreshold3gp = 0
    var serverSelectionLatencyThreshold4g = 0
    var cloudfrontChunkingMethod = 0
    var cloudfrontChunkSize = 0
    var cloudflareChunkingMethod = 0
    var cloudflareChunkSize = 0
    /**
     * null when no method has been set.
     */
    var serverSelectionMethod: SpeedTestType? = null
}
