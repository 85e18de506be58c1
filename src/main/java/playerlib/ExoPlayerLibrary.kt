/*
 * Names the ExoPlayer 2 core, DASH and HLS classes by which the player library is found.
 */
package playerlib

enum class ExoPlayerLibrary(override val className: String) : PlayerLibrary {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS_MEDIA_SOURCE("com.google.android.exoplayer2.source.hls.HlsMediaSource")
}
