/*
 * Turns converted player events into counters, timers and an event log on the video test. Timers
 * use -1 to mean "not running": a stall opens only once onRenderedFirstFrame has set
 * timeToFirstFrameMs, and playing time accrues between isPlaying true and false. onPlayerError is
 * the only method here that ends the run.
 */
package measurement

import android.view.Surface
import java.io.IOException
import permission.CoarsePermissionState
import player.VideoFormatInfo

/**
 * The player-neutral part of a video test's player listener: each library's listener converts its
 * events and hands them here, where they are recorded on the video test.
 */
abstract class BaseListener(val videoTest: CoarsePermissionState) {
    /**
     * The library's video track-type value; loads and decoders reporting any other type are
     * ignored for quality and format tracking.
     */
    abstract fun getVideoTrackType(): Int

    abstract fun getTAG(): String

    fun onDroppedVideoFrames(eventTime: LocationPermissionAction, droppedFrames: Int, elapsedMs: Long) {
        // Reports are summed over the run, not replaced.
        videoTest.droppedFrames += droppedFrames
    }

    fun onVideoInputFormatChanged(eventTime: LocationPermissionAction, format: VideoFormatInfo) {
        videoTest.mimeType = format.mimeType
        videoTest.codec = format.codecs
        videoTest.bitrate = format.bitrate
        // Only positive sizes overwrite, so a format with an unset size keeps the earlier width
        // and height.
        if (format.width > 0) videoTest.videoWidth = format.width
        if (format.height > 0) videoTest.videoHeight = format.height
    }

    fun onBandwidthEstimate(eventTime: LocationPermissionAction, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
        // The latest estimate replaces the previous one.
        videoTest.bitrateEstimate = bitrateEstimate
    }

    fun onLoadStarted(eventTime: LocationPermissionAction, loadEventInfo: EventInfo, mediaLoadData: MediaLoad) {
        videoTest.logEvent("LOAD_STARTED", eventTime.timeMs)
    }

    fun onLoadCompleted(eventTime: LocationPermissionAction, loadEventInfo: EventInfo, mediaLoadData: MediaLoad) {
        // Completed loads add both bytes and duration; cancelled loads add bytes only.
        videoTest.bytesDownloaded += loadEventInfo.bytesLoaded
        videoTest.downloadDurationMs += loadEventInfo.loadDurationMs
    }

    fun onLoadCanceled(eventTime: LocationPermissionAction, loadEventInfo: EventInfo, mediaLoadData: MediaLoad) {
        videoTest.bytesDownloaded += loadEventInfo.bytesLoaded
    }

    fun onLoadError(eventTime: LocationPermissionAction, loadEventInfo: EventInfo, mediaLoadData: MediaLoad, error: IOException, wasCanceled: Boolean) {
        // Counted whether or not the load was cancelled.
        videoTest.loadErrors++
        videoTest.logEvent("LOAD_ERROR", eventTime.timeMs)
    }

    fun onDownstreamFormatChanged(eventTime: LocationPermissionAction, mediaLoadData: MediaLoad) {
        // Every video format change with a known format counts, including the first one.
        if (mediaLoadData.trackType == getVideoTrackType() && mediaLoadData.format != null) videoTest.qualityChanges++
    }

    fun onDecoderInitialized(eventTime: LocationPermissionAction, trackType: Int, decoderName: String, initializationDurationMs: Long) {
        videoTest.logEvent("DECODER_INITIALIZED_$trackType", eventTime.timeMs)
    }

    fun onDecoderInputFormatChanged(eventTime: LocationPermissionAction, trackType: Int, format: VideoFormatInfo) {
        // Only video decoder formats reach the video fields.
        if (trackType == getVideoTrackType()) onVideoInputFormatChanged(eventTime, format)
    }

    fun onPlayerStateChanged(eventTime: LocationPermissionAction, playbackState: Int) {
        videoTest.logEvent("PLAYER_STATE_$playbackState", eventTime.timeMs)
    }

    // 2 is buffering, 3 ready (the player is initialised) and 4 ended; a buffering after the first
    // frame is a stall
    fun onPlaybackStateChanged(eventTime: LocationPermissionAction, state: Int) {
        // Initial buffering before the first frame is not a stall, and a second buffering state
        // while a stall is open starts nothing new. For example, buffering at 5000 ms then ready
        // at 5800 ms adds 800 ms and resets the start to -1.
        if (state == 2 && videoTest.timeToFirstFrameMs >= 0 && videoTest.bufferingStartMs < 0) {
            videoTest.bufferingCount++
            videoTest.bufferingStartMs = eventTime.timeMs
        } else if (state != 2 && videoTest.bufferingStartMs >= 0) {
            // Any non-buffering state closes an open stall, including ended, so its time is added
            // before onPlaybackEnded runs.
            videoTest.bufferingTimeMs += eventTime.timeMs - videoTest.bufferingStartMs
            videoTest.bufferingStartMs = -1L
        }
        if (state == 3) videoTest.initialised = true
        if (state == 4) videoTest.onPlaybackEnded()
    }

    fun onIsPlayingChanged(eventTime: LocationPermissionAction, isPlaying: Boolean) {
        if (isPlaying) {
            // A repeated "playing" overwrites the start, dropping the time since the earlier one.
            videoTest.playingSinceMs = eventTime.timeMs
        } else if (videoTest.playingSinceMs >= 0) {
            // For example, playing at 2000 ms and paused at 9500 ms adds 7500 ms.
            videoTest.playingTimeMs += eventTime.timeMs - videoTest.playingSinceMs
            videoTest.playingSinceMs = -1L
        }
    }

    fun onLoadingChanged(eventTime: LocationPermissionAction, isLoading: Boolean) {
        videoTest.logEvent(if (isLoading) "LOADING" else "NOT_LOADING", eventTime.timeMs)
    }

    fun onPositionDiscontinuity(eventTime: LocationPermissionAction, reason: Int) {
        videoTest.logEvent("POSITION_DISCONTINUITY_$reason", eventTime.timeMs)
    }

    fun onPlaybackParametersChanged(eventTime: LocationPermissionAction, playbackSpeedInfo: PlaybackSpeedInfo) {
        // Pitch is not recorded.
        videoTest.playbackSpeed = playbackSpeedInfo.speed
    }

    /** A player error stops the playback, so it ends the run. */
    fun onPlayerError(eventTime: LocationPermissionAction, errorCode: Int) {
        // The code, log entry and error are all stored before finish() so the run ends with them
        // in place.
        videoTest.errorCode = errorCode
        videoTest.logEvent("PLAYER_ERROR_$errorCode", eventTime.timeMs)
        videoTest.setError("PLAYER_ERROR_$errorCode")
        videoTest.finish()
    }

    fun onRenderedFirstFrame(eventTime: LocationPermissionAction, surface: Surface) {
        // Only the first frame counts, and only once a start time exists. For example, a start at
        // 1000 ms and a first frame at 1450 ms give 450 ms.
        if (videoTest.timeToFirstFrameMs < 0 && videoTest.startTimeMs >= 0) {
            videoTest.timeToFirstFrameMs = eventTime.timeMs - videoTest.startTimeMs
        }
    }

    fun onVideoSizeChanged(eventTime: LocationPermissionAction, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        // Unlike onVideoInputFormatChanged, this overwrites whatever value arrives.
        videoTest.videoWidth = width
        videoTest.videoHeight = height
    }

    /**
     * Intentionally ignored.
     */
    fun onVideoFrameProcessingOffset(eventTime: LocationPermissionAction, totalProcessingOffsetUs: Long, frameCount: Int) {}

    fun onVideoDecoderInitialized(eventTime: LocationPermissionAction, decoderName: String, initializationDurationMs: Long) {
        videoTest.logEvent("VIDEO_DECODER_INITIALIZED", eventTime.timeMs)
    }
}
