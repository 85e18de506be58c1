package config

/** The player's buffer, bandwidth and live-offset settings; used only when [enabled]. Defaults are ExoPlayer's. */
data class PlayerSettings(
    val minBufferMs: Int = 50000,
    val maxBufferMs: Int = 50000,
    val bufferForPlaybackMs: Int = 2500,
    val bandwidthFraction: Float = 0.7f,
    val initialBitrateEstimate: Long = 1000000L,
    val bufferForPlaybackAfterRebufferMs: Int = 5000,
    val targetBufferBytes: Int = -1,
    val minDurationForQualityIncreaseMs: Int = 10000,
    val maxDurationForQualityDecreaseMs: Int = 25000,
    val minDurationToRetainAfterDiscardMs: Int = 25000,
    val backBufferDurationMs: Int = 0,
    val liveTargetOffsetMs: Long = -1L,
    val liveMinOffsetMs: Long = -1L,
    val liveMaxOffsetMs: Long = -1L,
    val liveTargetOffsetIncrementMs: Long = 500L,
    val liveMinUpdateIntervalMs: Long = 1000L,
    val liveMaxUpdateIntervalMs: Long = 1000L,
    val liveOffsetErrorThresholdMs: Long = 20L,
    val enabled: Boolean = false,
    val liveMinPlaybackSpeed: Float = 0.97f,
    val liveMaxPlaybackSpeed: Float = 1.03f
)
