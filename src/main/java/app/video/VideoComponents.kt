/*
 * Groups the dependencies of the video playback code into one immutable holder. These are the
 * Android context and telephony, the clock and network state, thread factories, traffic tagging
 * and a playback library selector. The rest are parallel factory sets for the Media3 and ExoPlayer
 * players, their listeners and their HTTP data sources. The holder has no logic, and each value is
 * fixed at construction.
 */
package app.video

import app.binding.CardBinding
import app.components.SystemStatus
import app.core.AppInfo
import app.core.DeviceSdkInfo
import app.core.TutThreadFactory
import app.dialogs.DialogBuilder
import app.exoplayer.ExoPlayerDefaultHttpDataSourceFactoryProvider
import app.exoplayer.ExoPlayerListenerFactory
import app.exoplayer.ExoPlayerVideoPlayerFactory
import app.listeners.Media3EventListenerFactory
import app.listeners.ScheduleConfigMapper
import app.media3.Media3DefaultHttpDataSourceFactoryProvider
import app.media3.Media3VideoPlayerFactory
import app.playback.VideoPlaybackLibrarySelector
import app.core.HandlerThreadFactory
import app.core.TrafficStatTagger
import device.triggers.NetworkStateRepository
import datetime.DateTimeRepository
import android.content.Context
import android.telephony.TelephonyManager
import java.util.concurrent.ThreadFactory

/**
 * All properties are read-only vals set once in the constructor, and telephonyManager is the only
 * nullable one, so any reader must handle a missing TelephonyManager. The two ExoPlayer listener
 * fields share the ExoPlayerListenerFactory type, so the compiler cannot tell them apart and
 * callers must pass them in the right order.
 */
class VideoComponents(
    val context: Context,
    val permissionChecker: DialogBuilder,
    val uploadProviderFactory: SystemStatus,
    val videoResourceGetterFactory: CardBinding,
    val networkStateRepository: NetworkStateRepository,
    val telephonyManager: TelephonyManager?,
    val deviceSdk: DeviceSdkInfo,
    val systemClockCompat: DateTimeRepository,
    val trafficStatTagger: TrafficStatTagger,
    val parentApplication: AppInfo,
    val threadFactory: ThreadFactory,
    val tutThreadFactory: TutThreadFactory,
    val handlerThreadFactory: HandlerThreadFactory,
    val videoPlaybackLibrarySelector: VideoPlaybackLibrarySelector,
    val media3VideoPlayerFactory: Media3VideoPlayerFactory,
    val exoplayerVideoPlayerFactory: ExoPlayerVideoPlayerFactory,
    val media3VideoListenerFactory: ScheduleConfigMapper,
    val media3EventListenerFactory: Media3EventListenerFactory,
    val media3DefaultHttpDataSourceFactoryProvider: Media3DefaultHttpDataSourceFactoryProvider,
    val exoPlayerVideoListenerFactory: ExoPlayerListenerFactory,
    val exoPlayerEventListenerFactory: ExoPlayerListenerFactory,
    val exoPlayerDefaultHttpDataSourceFactoryProvider: ExoPlayerDefaultHttpDataSourceFactoryProvider,
)
