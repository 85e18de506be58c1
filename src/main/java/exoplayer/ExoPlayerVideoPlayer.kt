/*
 * Plays a resolved video URL with ExoPlayer 2, doing all player work on the looper of the
 * inherited handler thread. play() posts a task to that looper that builds the player once through
 * runTask(2), then sets the media item, prepares it and starts playback. release() posts the
 * player's release to the same looper and then calls the superclass's release() at once. The
 * player library is chosen from the URL's text, and an analytics listener is attached to each
 * player that is built.
 */
package exoplayer

import android.content.Context
import android.os.Handler
import app.core.DeviceSdkInfo
import app.core.HandlerThreadFactory
import app.core.TutThreadFactory
import app.exoplayer.ExoPlayerDefaultHttpDataSourceFactoryProvider
import app.exoplayer.ExoPlayerListenerFactory
import app.exoplayer.ExoPlayerVideoPlayerFactory
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.raltatia.sdk.common.measurements.videotest.exoplayer.ExoPlayerAnalyticsListener
import datetime.DateTimeRepository
import device.triggers.NetworkStateRepository
import permission.CoarsePermissionState
import playerlib.ExoPlayerLibrary
import playerlib.PlayerLibrary
import repository.SharedJobDataRepository
import videoplayer.ExoPlayerVersionChecker
import videoplayer.ResolvedUrl
import java.util.concurrent.ThreadFactory

/** The video test's player on ExoPlayer: plays the URL on the player thread, its listener recording the run. */
class ExoPlayerVideoPlayer(
    context: Context,
    networkDetector: NetworkStateRepository,
    val deviceSdk: DeviceSdkInfo,
    val networkGenerationChecker: SharedJobDataRepository,
    val versionChecker: ExoPlayerVersionChecker,
    val analyticsListenerFactory: ExoPlayerListenerFactory,
    val eventListenerFactory: ExoPlayerListenerFactory,
    val loadControlFactory: ExoPlayerDefaultHttpDataSourceFactoryProvider,
    val dateTimeRepository: DateTimeRepository,
    val mainThreadRunner: HandlerThreadFactory,
    threadFactory: ThreadFactory,
    val backgroundRunner: TutThreadFactory,
    val exoPlayerFactory: ExoPlayerVideoPlayerFactory
) : CoarsePermissionState(context, networkDetector, threadFactory) {
    /**
     * Null until runTask(2) builds the player, and null again once the posted release has run.
     */
    private var player: ExoPlayer? = null

    override fun libraryFor(url: ResolvedUrl): PlayerLibrary = when {
        url.url.contains(".mpd") -> ExoPlayerLibrary.EXOPLAYER_DASH
        url.url.contains(".m3u8") -> ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE
        else -> ExoPlayerLibrary.EXOPLAYER
    }

    /**
     * Only kind 2 builds a player, and only while none exists, so a second play() reuses the first
     * player; the builder gets the handler thread's looper so the player runs on that thread.
     */
    override fun runTask(kind: Int) {
        super.runTask(kind)
        if (kind != 2 || player != null) return
        val builder = ExoPlayer.Builder(context).setLooper(handlerThread.looper)
        val settings = playerSettings
        // With the settings disabled, the builder keeps ExoPlayer's own default load control.
        if (settings.enabled) {
            builder.setLoadControl(
                DefaultLoadControl.Builder().setBufferDurationsMs(
                    settings.minBufferMs, settings.maxBufferMs, settings.bufferForPlaybackMs, settings.bufferForPlaybackAfterRebufferMs
                ).build()
            )
        }
        player = builder.build().also { it.addAnalyticsListener(ExoPlayerAnalyticsListener(this)) }
    }

    /**
     * Posting the work keeps the building and every call on the player on the thread of the looper
     * the player was built with.
     */
    override fun play(url: ResolvedUrl) {
        Handler(handlerThread.looper).post {
            runTask(2)
            player?.run {
                setMediaItem(MediaItem.fromUri(url.url))
                prepare()
                playWhenReady = true
            }
        }
    }

    override fun release() {
        Handler(handlerThread.looper).post {
            player?.release()
            player = null
        }
        super.release()
    }

    override fun playerVersion(): String = versionChecker.exoPlayerVersion()

    override fun usesMedia3(): Boolean = false
}
