package playerclasses

/** ExoPlayer classes whose members tell which DASH and HLS module versions are on the class path. */
enum class PlayerClass(val className: String) {
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_DASH_MANIFEST_PARSER("com.google.android.exoplayer2.source.dash.manifest.DashManifestParser"),
    EXOPLAYER_DASH_MANIFEST_REPRESENTATION("com.google.android.exoplayer2.source.dash.manifest.Representation"),
    EXOPLAYER_HLS_MEDIA_SOURCE("com.google.android.exoplayer2.source.hls.HlsMediaSource"),
    /**
     * The \$ escapes a Kotlin string template, giving the JVM binary name of the nested Callback
     * interface, as Class.forName expects.
     */
    EXOPLAYER_HLS_SAMPLE_STREAM_WRAPPER_CALLBACK("com.google.android.exoplayer2.source.hls.HlsSampleStreamWrapper\$Callback"),
    EXOPLAYER_HLS_CHUNK_SOURCE("com.google.android.exoplayer2.source.hls.HlsChunkSource")
}
