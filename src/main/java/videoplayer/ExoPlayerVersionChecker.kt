package videoplayer

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import dependencies.FailedRouteStore
import playerlib.ExoPlayerLibrary

/** The versions of ExoPlayer and of its DASH and HLS modules that the app carries, "" for one it lacks. */
class ExoPlayerVersionChecker(private val dependencies: FailedRouteStore = FailedRouteStore()) {
    fun exoPlayerVersion(): String = ExoPlayerLibraryInfo.VERSION

    /**
     * A module that is present reports the core's VERSION string; the module's own version is not
     * read.
     */
    fun dashVersion(): String = if (dependencies.isAvailable(ExoPlayerLibrary.EXOPLAYER_DASH)) ExoPlayerLibraryInfo.VERSION else ""

    fun hlsVersion(): String = if (dependencies.isAvailable(ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE)) ExoPlayerLibraryInfo.VERSION else ""
}
