/*
 * Adapts ExoPlayer analytics callbacks to the measurement listener this class extends. Each
 * forwarding callback turns the player's EventTime into a LocationPermissionAction through the
 * companion's getEventTime. It converts any Format or load objects with the other companion
 * helpers, then calls the same-named overload that takes those converted types. Callbacks with
 * empty bodies drop their events. The class keeps no mutable state, and every helper builds fresh
 * wrapper objects per call, so nothing here depends on the order of callbacks.
 */
package com.raltatia.sdk.common.measurements.videotest.exoplayer

import playback.StartCallback

import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.video.VideoSize

import android.view.Surface

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters

import java.io.IOException

import measurement.BaseListener
import permission.CoarsePermissionState
import measurement.EventInfo
import measurement.LocationPermissionAction
import measurement.MediaLoad
import measurement.PlaybackSpeedInfo

import player.VideoFormatInfo

import loaddata.ScrollBinding

/**
 * The eventRecorder goes straight to BaseListener and is not kept here; the class is open, so
 * subclasses may override any callback, including the empty ones.
 */
open class ExoPlayerAnalyticsListener(eventRecorder: CoarsePermissionState) :
    BaseListener(eventRecorder),
    AnalyticsListener {

    // 2 is the video track type
    override fun getVideoTrackType() = 2

    /**
     * Returns the same text as the companion's TAG constant.
     */
    override fun getTAG(): String = "ExoPlayerAnalyticsListener"

    /**
     * The volume, seek, audio-attribute, track-selection, metadata, cue and DRM callbacks from
     * here down to onDrmSessionReleased all have empty bodies, so those events are not passed on.
     */
    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {}
    override fun onDeviceVolumeChanged(
        eventTime: AnalyticsListener.EventTime,
        volume: Int,
        muted: Boolean,
    ) {
    }
    @Deprecated("Deprecated in Java")
    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {}
    override fun onSeekBackIncrementChanged(
        eventTime: AnalyticsListener.EventTime,
        seekBackIncrementMs: Long,
    ) {
    }
    override fun onSeekForwardIncrementChanged(
        eventTime: AnalyticsListener.EventTime,
        seekForwardIncrementMs: Long,
    ) {
    }
    override fun onMaxSeekToPreviousPositionChanged(
        eventTime: AnalyticsListener.EventTime,
        maxSeekToPreviousPositionMs: Long,
    ) {
    }
    override fun onAudioAttributesChanged(
        eventTime: AnalyticsListener.EventTime,
        audioAttributes: AudioAttributes,
    ) {
    }
    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, audioSessionId: Int) {}
    override fun onSkipSilenceEnabledChanged(
        eventTime: AnalyticsListener.EventTime,
        skipSilenceEnabled: Boolean,
    ) {
    }
    override fun onTrackSelectionParametersChanged(
        eventTime: AnalyticsListener.EventTime,
        trackSelectionParameters: TrackSelectionParameters,
    ) {
    }
    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {}
    @Deprecated("Deprecated in Java")
    override fun onCues(eventTime: AnalyticsListener.EventTime, cues: List<Cue>) {}
    override fun onCues(eventTime: AnalyticsListener.EventTime, cues: CueGroup) {}
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {}
    override fun onDrmKeysLoaded(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {}
    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {}
    override fun onDrmSessionReleased(eventTime: AnalyticsListener.EventTime) {}
    /**
     * Passes the dropped count and its elapsed window through unchanged; for example, 4 frames
     * over 1000 ms reach the converted overload as 4 and 1000.
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        onDroppedVideoFrames(getEventTime(eventTime), droppedFrames, elapsedMs)
    }
    /**
     * This overload, which takes DecoderReuseEvaluation, is empty; only the two-argument overload
     * below records video format changes.
     */
    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
    }
    /**
     * Wraps the Format in a new VideoFormatInfo on each call before forwarding it.
     */
    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        onVideoInputFormatChanged(getEventTime(eventTime), getVideoFormat(format))
    }
    /**
     * All three figures pass through as given; nothing is computed here, so bitrateEstimate is
     * ExoPlayer's own value.
     */
    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
        onBandwidthEstimate(getEventTime(eventTime), totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
    }
    /**
     * Surface size changes and upstream discards are ignored.
     */
    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {}
    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData,
    ) {
    }
    /**
     * The load overloads wrap their arguments with ScrollBinding, through the companion helpers at
     * the end.
     */
    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        onLoadStarted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        onLoadCompleted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        onLoadCanceled(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // error and wasCanceled pass through untouched; only the event time and the two load
        // objects are converted.
        onLoadError(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData), error, wasCanceled)
    }
    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData,
    ) {
        // A downstream format change carries only MediaLoadData, so no EventInfo is built for it.
        onDownstreamFormatChanged(getEventTime(eventTime), getMediaLoadData(mediaLoadData))
    }
    /**
     * Video enable, disable and codec-error callbacks are ignored, so DecoderCounters are never
     * read here.
     */
    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onVideoCodecError(eventTime: AnalyticsListener.EventTime, videoCodecError: Exception) {}
    @Deprecated("Deprecated in Java")
    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {}
    /**
     * Declared without override, so it is not an AnalyticsListener member and the player does not
     * dispatch it; it runs only when code calls it directly, and it passes trackType through
     * unchanged.
     */
    fun onDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        trackType: Int,
        decoderName: String,
        initializationDurationMs: Long,
    ) {
        onDecoderInitialized(getEventTime(eventTime), trackType, decoderName, initializationDurationMs)
    }
    /**
     * Also a plain method, not an override; it converts the Format with getVideoFormat whatever
     * trackType says, the same way the video input path does.
     */
    fun onDecoderInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        trackType: Int,
        format: Format,
    ) {
        onDecoderInputFormatChanged(getEventTime(eventTime), trackType, getVideoFormat(format))
    }
    /**
     * All audio callbacks from here through onAudioSinkError have empty bodies.
     */
    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {}
    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, decoderCounters: DecoderCounters) {}
    @Deprecated("Deprecated in Java")
    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {}
    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {}
    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {
    }
    override fun onAudioPositionAdvancing(eventTime: AnalyticsListener.EventTime, playoutStartSystemTimeMs: Long) {}
    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {}
    /**
     * playWhenReady is dropped, so only the playback state integer reaches the converted overload.
     */
    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        onPlayerStateChanged(getEventTime(eventTime), playbackState)
    }
    /**
     * Forwards the state integer as the Player constants define it, for example 3 for STATE_READY.
     */
    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        onPlaybackStateChanged(getEventTime(eventTime), state)
    }
    /**
     * Play-when-ready and suppression-reason changes are ignored; isPlaying changes just below are
     * forwarded instead.
     */
    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaybackSuppressionReasonChanged(eventTime: AnalyticsListener.EventTime, playbackSuppressionReason: Int) {}
    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        onIsPlayingChanged(getEventTime(eventTime), isPlaying)
    }
    /**
     * This loading callback is forwarded, while onIsLoadingChanged further down has an empty body.
     */
    override fun onLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
        onLoadingChanged(getEventTime(eventTime), isLoading)
    }
    override fun onAvailableCommandsChanged(eventTime: AnalyticsListener.EventTime, availableCommands: Player.Commands) {}
    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {}
    /**
     * Only the reason-only overload forwards; the PositionInfo overload below is empty, so the
     * positions before and after a discontinuity are not reported.
     */
    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, reason: Int) {
        onPositionDiscontinuity(getEventTime(eventTime), reason)
    }
    override fun onPositionDiscontinuity(
        eventTime: AnalyticsListener.EventTime,
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int,
    ) {
    }
    /**
     * Copies speed and pitch into a PlaybackSpeedInfo; normal playback at speed 1.0 and pitch 1.0
     * gives PlaybackSpeedInfo(1.0f, 1.0f).
     */
    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {
        onPlaybackParametersChanged(getEventTime(eventTime), PlaybackSpeedInfo(playbackParameters.speed, playbackParameters.pitch))
    }
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, playbackException: PlaybackException) {
        // Forwards only the integer errorCode; the exception's message and cause are not passed
        // on.
        onPlayerError(getEventTime(eventTime), playbackException.errorCode)
    }
    /**
     * This overload reports the fixed value 1 and does not read error. The overload taking PlaybackException
     * forwards that exception's c field instead.
     */
    fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        // Declared without override, so only direct callers reach it; errors from the player
        // arrive through the PlaybackException overload above.
        onPlayerError(getEventTime(eventTime), 1)
    }
    /**
     * The repeat, shuffle, tracks, media-item, playlist, release and onEvents callbacks are
     * ignored.
     */
    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, repeatMode: Int) {}
    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, shuffleModeEnabled: Boolean) {}
    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {}
    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {}
    override fun onMediaItemTransition(eventTime: AnalyticsListener.EventTime, mediaItem: MediaItem?, reason: Int) {}
    override fun onPlaylistMetadataChanged(eventTime: AnalyticsListener.EventTime, playlistMetadata: MediaMetadata) {}
    override fun onPlayerReleased(eventTime: AnalyticsListener.EventTime) {}
    override fun onEvents(player: Player, events: AnalyticsListener.Events) {}
    /**
     * The interface's first-frame callback, which types output as Any, is empty; the Surface
     * overload below is a plain method that runs only when called directly.
     */
    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {}
    fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, surface: Surface) {
        onRenderedFirstFrame(getEventTime(eventTime), surface)
    }
    override fun onDeviceInfoChanged(eventTime: AnalyticsListener.EventTime, deviceInfo: DeviceInfo) {}
    /**
     * Video size is recorded only from the width and height overload. This overload, taking VideoSize,
     * has an empty body.
     */
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {}
    /**
     * Width, height, rotation and pixel ratio pass through unchanged; an unrotated 1920 by 1080
     * stream with square pixels arrives as 1920, 1080, 0 and 1.0f.
     */
    override fun onVideoSizeChanged(
        eventTime: AnalyticsListener.EventTime,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float,
    ) {
        onVideoSizeChanged(getEventTime(eventTime), width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
    }
    /**
     * Error-changed and media-metadata callbacks are ignored, so errors are forwarded only through
     * onPlayerError.
     */
    override fun onPlayerErrorChanged(eventTime: AnalyticsListener.EventTime, error: PlaybackException?) {}
    override fun onMediaMetadataChanged(eventTime: AnalyticsListener.EventTime, mediaMetadata: MediaMetadata) {}
    /**
     * Forwards the summed offset in microseconds with its frame count; dividing them would give
     * the mean, for example 50000 us over 10 frames is 5000 us per frame, but no division happens
     * here.
     */
    override fun onVideoFrameProcessingOffset(eventTime: AnalyticsListener.EventTime, totalProcessingOffsetUs: Long, frameCount: Int) {
        onVideoFrameProcessingOffset(getEventTime(eventTime), totalProcessingOffsetUs, frameCount)
    }
    /**
     * Only this three-argument decoder callback forwards; the overload with initializedTimestampMs
     * is empty, and so are all the audio decoder callbacks.
     */
    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
        onVideoDecoderInitialized(getEventTime(eventTime), decoderName, initializationDurationMs)
    }
    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {}
    override fun onVideoDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {}
    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {}
    @Deprecated("Deprecated in Java")
    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {}
    override fun onAudioDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {}

    companion object {
        private const val serialVersionUID = 8895625645709092032L
        private const val TAG = "ExoPlayerAnalyticsListener"

        /**
         * Builds a new LocationPermissionAction for every callback and caches nothing, so two
         * events never share one instance.
         */
        private fun getEventTime(clientEnvelope: AnalyticsListener.EventTime): LocationPermissionAction {
            // StartCallback stores the current timeline with its window count, which is read once
            // here; an empty timeline gives windowCount 0.
            val timelineWrapper = StartCallback().apply {
                this.timeline = clientEnvelope.currentTimeline
                this.windowCount = clientEnvelope.currentTimeline.windowCount
            }

            return LocationPermissionAction().apply {
                // timeMs takes realtimeMs, the elapsed-realtime clock at the event, rather than a
                // media position.
                this.timeMs = clientEnvelope.realtimeMs
                this.timeline = timelineWrapper
                this.windowIndex = clientEnvelope.currentWindowIndex
                // Fields are copied by the names shown: mediaPeriodId takes
                // eventPlaybackPositionMs, while positionMs takes currentPlaybackPositionMs.
                this.mediaPeriodId = clientEnvelope.eventPlaybackPositionMs
                this.positionMs = clientEnvelope.currentPlaybackPositionMs
                // Buffered duration is copied as is; an event with 8000 ms buffered gives
                // totalBufferedMs 8000.
                this.totalBufferedMs = clientEnvelope.totalBufferedDurationMs
            }
        }

        /**
         * Wraps the Format rather than copying its fields here; what VideoFormatInfo keeps is
         * decided by its constructor.
         */
        private fun getVideoFormat(videoFormat: Format): VideoFormatInfo =
            VideoFormatInfo(videoFormat)

        /**
         * One ScrollBinding class wraps both load types. It is returned as EventInfo here and
         * as MediaLoad in the next helper.
         */
        private fun getEventInfo(loadInfo: LoadEventInfo): EventInfo = ScrollBinding(loadInfo)

        /**
         * The same ScrollBinding type is built from MediaLoadData and typed as MediaLoad, so one
         * class supplies both load arguments.
         */
        private fun getMediaLoadData(mediaLoadData: MediaLoadData): MediaLoad = ScrollBinding(mediaLoadData)
    }
}
