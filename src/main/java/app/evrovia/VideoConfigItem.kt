package app.evrovia

import videotest.VideoManifest

/** One video test recipe, picked at random by its probability. */
data class VideoConfigItem(
    override val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: VideoManifest,
    val ignoreDeviceScreenResolutionProbability: Int
) : ProbabilisticConfig
