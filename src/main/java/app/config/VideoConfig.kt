package app.config

import config.PlayerSettings

/** One video the test may play, picked at random by its probability (the items' sum is 100). */
data class VideoConfigEntry(
    val probability: Int,
    val host: String,
    val resource: String,
    val quality: String,
    val samplingPercentage: Int = -1,
    val resolution: String? = null
)

/** The video test's settings: its videos, lengths, timeouts, URL resolution and player. */
data class VideoConfig(
    val items: List<VideoConfigEntry>,
    val testLengthMs: Long = 10000L,
    val globalTimeoutMs: Long = 30000L,
    val initialisationTimeoutMs: Long = 10000L,
    val bufferingTimeoutMs: Long = 20000L,
    val seekingTimeoutMs: Long = 10000L,
    val videoInfoRequestTimeoutMs: Long = 10000L,
    val extendedMode: Boolean = false,
    val urlResolutionMode: Int = 0,
    val maxPlaybackDurationMs: Long = 60000L,
    val youtubeUrlFormat: String = "%s",
    val pageRequestHeaders: Map<String, String> = emptyMap(),
    val urlRegex: String = "",
    val pageUrl: String = "",
    val youtubeClientConfig: String = "",
    val liveResolverEndpoint: String = "",
    val videoPlaybackLibrary: String = "exoplayer",
    val smallResolution: Int = 240,
    val mediumResolution: Int = 480,
    val largeResolution: Int = 720,
    val extraLargeResolution: Int = 1080,
    val playerSettings: PlayerSettings = PlayerSettings()
)
