package app.evrovia

/** Adaptive video playback settings: track-selection durations, bitrate estimates per network, live offsets and speeds. */
data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int,
    val maxDurationForQualityDecreaseMs: Int,
    val minDurationToRetainAfterDiscardMs: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2g: Long,
    val initialBitrateEstimate3g: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5g: Long,
    val initialBitrateEstimate5gNsa: Long,
    val initialBitrateEstimate5gSa: Long,
    val initialBitrateEstimate5gMmwave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
    val ignoreDeviceScreenResolution: Boolean,
    val liveMinPlaybackSpeed: Float,
    val liveMaxPlaybackSpeed: Float
)
