/*
 * The same three lookups for the androidx.media3 packages of the player.
 */
package playerlib

enum class Media3Library(override val className: String) : PlayerLibrary {
    MEDIA3("androidx.media3.exoplayer.ExoPlayer"),
    MEDIA3_DASH("androidx.media3.exoplayer.dash.DashMediaSource"),
    MEDIA3_HLS("androidx.media3.exoplayer.hls.HlsMediaSource")
}
