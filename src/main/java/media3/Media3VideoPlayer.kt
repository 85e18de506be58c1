/*
 * Picks a Media3 library by the stream URL's extension, then turns any play request into an error
 * naming that library and ends the run at once. Of its collaborators, only versionChecker is used
 * by the methods shown, to report the Media3 version found by reflection.
 */
package media3

import android.content.Context
import app.core.DeviceSdkInfo
import app.core.HandlerThreadFactory
import app.core.TutThreadFactory
import app.listeners.Media3EventListenerFactory
import app.listeners.ScheduleConfigMapper
import app.media3.Media3DefaultHttpDataSourceFactoryProvider
import app.media3.Media3VideoPlayerFactory
import datetime.DateTimeRepository
import device.triggers.NetworkStateRepository
import permission.CoarsePermissionState
import playerlib.Media3Library
import playerlib.PlayerLibrary
import repository.SharedJobDataRepository
import videoplayer.ResolvedUrl
import java.util.concurrent.ThreadFactory

/**
 * The video test's player on Media3. The build carries no Media3 (only ExoPlayer 2), so the job
 * finds its library unavailable and never plays on it; a play that comes anyway ends the run so.
 */
class Media3VideoPlayer(
    context: Context,
    networkDetector: NetworkStateRepository,
    val deviceSdk: DeviceSdkInfo,
    val networkGenerationChecker: SharedJobDataRepository,
    val versionChecker: Media3VersionChecker,
    val eventMapper: Media3EventListenerFactory,
    val resultMapper: ScheduleConfigMapper,
    val trackSelectorFactory: Media3DefaultHttpDataSourceFactoryProvider,
    val dateTimeRepository: DateTimeRepository,
    val mainThreadRunner: HandlerThreadFactory,
    threadFactory: ThreadFactory,
    val backgroundRunner: TutThreadFactory,
    val playerFactory: Media3VideoPlayerFactory
) : CoarsePermissionState(context, networkDetector, threadFactory) {
    override fun libraryFor(url: ResolvedUrl): PlayerLibrary = when {
        // A substring match anywhere in the URL, with .mpd checked first, so "a.mpd?b.m3u8" counts
        // as DASH.
        url.url.contains(".mpd") -> Media3Library.MEDIA3_DASH
        url.url.contains(".m3u8") -> Media3Library.MEDIA3_HLS
        else -> Media3Library.MEDIA3
    }

    override fun play(url: ResolvedUrl) {
        // For example, an .m3u8 URL yields "MEDIA3_HLS_LIBRARY_UNAVAILABLE". The error is set
        // before finish() so it is present when the run ends.
        setError(libraryFor(url).name + "_LIBRARY_UNAVAILABLE")
        finish()
    }

    /**
     * "" when the Media3 classes are absent.
     */
    override fun playerVersion(): String = versionChecker.media3Version()

    /**
     * true even though play never plays anything.
     */
    override fun usesMedia3(): Boolean = true
}
