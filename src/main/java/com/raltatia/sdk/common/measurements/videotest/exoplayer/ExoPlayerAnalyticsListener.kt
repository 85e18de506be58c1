package com.raltatia.sdk.common.measurements.videotest.exoplayer

import playback.StartCallback

import T1.v_2

import Y0.J
import Y0.M0_2
import Y0.Z
import Y0.b0_2
import Y0.m_2
import Y0.o0_2
import Y0.q0_2
import Y0.r0_2
import Y0.t0_2
import Y0.u0_2

import Z0.c_2

import media.bitset.d_2

import android.view.Surface

import c1.h_2

import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters

import java.io.IOException

import measurement.BaseListener
import measurement.CoarsePermissionState
import measurement.EventInfo
import measurement.LocationPermissionAction
import measurement.MediaLoad
import measurement.PlaybackSpeedInfo

import player.DataSourceHolder
import player.MediaLoadInfo
import player.VideoFormatInfo

import loaddata.ScrollBinding

open class ExoPlayerAnalyticsListener(eventRecorder: CoarsePermissionState) :
    BaseListener(eventRecorder),
    c_2 {

    // 2 is the video track type
    override fun getVideoTrackType() = 2

    /**
     * Must equal TAG in the companion object; keep the two strings identical.
     */
    override fun getTAG(): String = "ExoPlayerAnalyticsListener"

    /**
     * Callbacks with an empty body drop their events. Only overrides that call getEventTime reach
     * the overloads taking the converted event time.
     */
    override fun onVolumeChanged(eventTime: Z0.a_2, volume: Float) {}
    fun onDeviceVolumeChanged(
        eventTime: Z0.a_2,
        volume: Int,
        muted: Boolean,
    ) {
    }
    @Deprecated("Deprecated in Java")
    fun onSeekStarted(eventTime: Z0.a_2) {}
    fun onSeekBackIncrementChanged(
        eventTime: Z0.a_2,
        seekBackIncrementMs: Long,
    ) {
    }
    fun onSeekForwardIncrementChanged(
        eventTime: Z0.a_2,
        seekForwardIncrementMs: Long,
    ) {
    }
    fun onMaxSeekToPreviousPositionChanged(
        eventTime: Z0.a_2,
        maxSeekToPreviousPositionMs: Long,
    ) {
    }
    fun onAudioAttributesChanged(
        eventTime: Z0.a_2,
        audioAttributes: d_2,
    ) {
    }
    fun onAudioSessionIdChanged(eventTime: Z0.a_2, audioSessionId: Int) {}
    override fun onSkipSilenceEnabledChanged(
        eventTime: Z0.a_2,
        skipSilenceEnabled: Boolean,
    ) {
    }
    fun onTrackSelectionParametersChanged(
        eventTime: Z0.a_2,
        trackSelectionParameters: TrackSelectionParameters,
    ) {
    }
    override fun onMetadata(eventTime: Z0.a_2, metadata: r1.c_2) {}
    @Deprecated("Deprecated in Java")
    override fun onCues(eventTime: Z0.a_2, cues: List<*>) {}
    override fun onCues(eventTime: Z0.a_2, cues: H1.c_2) {}
    override fun onDrmSessionAcquired(eventTime: Z0.a_2, state: Int) {}
    override fun onDrmKeysLoaded(eventTime: Z0.a_2) {}
    override fun onDrmSessionManagerError(eventTime: Z0.a_2, error: Exception) {}
    override fun onDrmKeysRestored(eventTime: Z0.a_2) {}
    fun onDrmKeysRemoved(eventTime: Z0.a_2) {}
    override fun onDrmSessionReleased(eventTime: Z0.a_2) {}
    override fun onDroppedVideoFrames(eventTime: Z0.a_2, droppedFrames: Int, elapsedMs: Long) {
        // droppedFrames counts frames over elapsedMs. Both are forwarded together so a rate can
        // still be derived, for example 12 frames over 2000 ms gives 6 per second.
        onDroppedVideoFrames(getEventTime(eventTime), droppedFrames, elapsedMs)
    }
    /**
     * Only the two-argument overload forwards the format. A call that arrives on this overload
     * records nothing.
     */
    override fun onVideoInputFormatChanged(
        eventTime: Z0.a_2,
        format: J,
        decoderReuseEvaluation: h_2?,
    ) {
    }
    /**
     * The format is wrapped in a new VideoFormatInfo on every call. No format is cached between
     * events.
     */
    override fun onVideoInputFormatChanged(eventTime: Z0.a_2, format: J) {
        onVideoInputFormatChanged(getEventTime(eventTime), getVideoFormat(format))
    }
    override fun onBandwidthEstimate(
        eventTime: Z0.a_2,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long,
    ) {
        // Load time, byte count and bitrate estimate are forwarded unchanged. Any averaging is
        // left to the receiving handler.
        onBandwidthEstimate(getEventTime(eventTime), totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
    }
    override fun onSurfaceSizeChanged(eventTime: Z0.a_2, width: Int, height: Int) {}
    override fun onUpstreamDiscarded(
        eventTime: Z0.a_2,
        mediaLoadData: B1.r_2,
    ) {
    }
    /**
     * Overloads taking B1 types wrap their arguments with ScrollBinding, through the companion
     * helpers at the end. The MediaSourceEventListener overloads below use DataSourceHolder and
     * MediaLoadInfo instead. Overload resolution on the static argument type decides which wrapper
     * is built.
     */
    override fun onLoadStarted(
        eventTime: Z0.a_2,
        loadEventInfo: B1.m_2,
        mediaLoadData: B1.r_2,
    ) {
        onLoadStarted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadCompleted(
        eventTime: Z0.a_2,
        loadEventInfo: B1.m_2,
        mediaLoadData: B1.r_2,
    ) {
        onLoadCompleted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadCanceled(
        eventTime: Z0.a_2,
        loadEventInfo: B1.m_2,
        mediaLoadData: B1.r_2,
    ) {
        onLoadCanceled(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    override fun onLoadError(
        eventTime: Z0.a_2,
        loadEventInfo: B1.m_2,
        mediaLoadData: B1.r_2,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        onLoadError(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData), error, wasCanceled)
    }
    override fun onDownstreamFormatChanged(
        eventTime: Z0.a_2,
        mediaLoadData: B1.r_2,
    ) {
        onDownstreamFormatChanged(getEventTime(eventTime), getMediaLoadData(mediaLoadData))
    }
    fun onLoadStarted(
        eventTime: Z0.a_2,
        loadEventInfo: MediaSourceEventListener.LoadEventInfo,
        mediaLoadData: MediaSourceEventListener.MediaLoadData,
    ) {
        onLoadStarted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    fun onLoadCompleted(
        eventTime: Z0.a_2,
        loadEventInfo: MediaSourceEventListener.LoadEventInfo,
        mediaLoadData: MediaSourceEventListener.MediaLoadData,
    ) {
        onLoadCompleted(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    fun onLoadCanceled(
        eventTime: Z0.a_2,
        loadEventInfo: MediaSourceEventListener.LoadEventInfo,
        mediaLoadData: MediaSourceEventListener.MediaLoadData,
    ) {
        onLoadCanceled(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData))
    }
    fun onLoadError(
        eventTime: Z0.a_2,
        loadEventInfo: MediaSourceEventListener.LoadEventInfo,
        mediaLoadData: MediaSourceEventListener.MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        onLoadError(getEventTime(eventTime), getEventInfo(loadEventInfo), getMediaLoadData(mediaLoadData), error, wasCanceled)
    }
    fun onDownstreamFormatChanged(
        eventTime: Z0.a_2,
        mediaLoadData: MediaSourceEventListener.MediaLoadData,
    ) {
        onDownstreamFormatChanged(getEventTime(eventTime), getMediaLoadData(mediaLoadData))
    }
    override fun onVideoDisabled(eventTime: Z0.a_2, decoderCounters: c1.d_2) {}
    override fun onVideoEnabled(eventTime: Z0.a_2, decoderCounters: c1.d_2) {}
    override fun onVideoCodecError(eventTime: Z0.a_2, videoCodecError: Exception) {}
    @Deprecated("Deprecated in Java")
    override fun onDrmSessionAcquired(eventTime: Z0.a_2) {}
    /**
     * trackType is forwarded as given and is not filtered to getVideoTrackType(). Audio decoders
     * reach the same handler.
     */
    fun onDecoderInitialized(
        eventTime: Z0.a_2,
        trackType: Int,
        decoderName: String,
        initializationDurationMs: Long,
    ) {
        onDecoderInitialized(getEventTime(eventTime), trackType, decoderName, initializationDurationMs)
    }
    /**
     * As with decoder initialization, every track type is forwarded here, not only video.
     */
    fun onDecoderInputFormatChanged(
        eventTime: Z0.a_2,
        trackType: Int,
        format: J,
    ) {
        onDecoderInputFormatChanged(getEventTime(eventTime), trackType, getVideoFormat(format))
    }
    override fun onAudioEnabled(eventTime: Z0.a_2, decoderCounters: c1.d_2) {}
    override fun onAudioCodecError(eventTime: Z0.a_2, audioCodecError: Exception) {}
    override fun onAudioDisabled(eventTime: Z0.a_2, decoderCounters: c1.d_2) {}
    @Deprecated("Deprecated in Java")
    override fun onAudioInputFormatChanged(eventTime: Z0.a_2, format: J) {}
    override fun onAudioInputFormatChanged(
        eventTime: Z0.a_2,
        format: J,
        decoderReuseEvaluation: h_2?,
    ) {}
    override fun onAudioUnderrun(
        eventTime: Z0.a_2,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long,
    ) {
    }
    override fun onAudioPositionAdvancing(eventTime: Z0.a_2, playoutStartSystemTimeMs: Long) {}
    override fun onAudioSinkError(eventTime: Z0.a_2, audioSinkError: Exception) {}
    /**
     * Only playbackState is forwarded; playWhenReady is dropped here. onPlayWhenReadyChanged has
     * an empty body, so playWhenReady is not recorded from either callback.
     */
    override fun onPlayerStateChanged(eventTime: Z0.a_2, playWhenReady: Boolean, playbackState: Int) {
        onPlayerStateChanged(getEventTime(eventTime), playbackState)
    }
    override fun onPlaybackStateChanged(eventTime: Z0.a_2, state: Int) {
        onPlaybackStateChanged(getEventTime(eventTime), state)
    }
    override fun onPlayWhenReadyChanged(eventTime: Z0.a_2, playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaybackSuppressionReasonChanged(eventTime: Z0.a_2, playbackSuppressionReason: Int) {}
    override fun onIsPlayingChanged(eventTime: Z0.a_2, isPlaying: Boolean) {
        onIsPlayingChanged(getEventTime(eventTime), isPlaying)
    }
    override fun onLoadingChanged(eventTime: Z0.a_2, isLoading: Boolean) {
        onLoadingChanged(getEventTime(eventTime), isLoading)
    }
    override fun onAvailableCommandsChanged(eventTime: Z0.a_2, availableCommands: r0_2) {}
    override fun onTimelineChanged(eventTime: Z0.a_2, reason: Int) {}
    override fun onPositionDiscontinuity(eventTime: Z0.a_2, reason: Int) {
        onPositionDiscontinuity(getEventTime(eventTime), reason)
    }
    override fun onPositionDiscontinuity(
        eventTime: Z0.a_2,
        oldPosition: t0_2,
        newPosition: t0_2,
        reason: Int,
    ) {
    }
    override fun onPlaybackParametersChanged(eventTime: Z0.a_2, playbackParameters: q0_2) {
        // PlaybackSpeedInfo takes the r field first and the c field second. Keep this argument
        // order if either constructor changes.
        onPlaybackParametersChanged(getEventTime(eventTime), PlaybackSpeedInfo(playbackParameters.r, playbackParameters.c))
    }
    override fun onPlayerError(eventTime: Z0.a_2, playbackException: o0_2) {
        onPlayerError(getEventTime(eventTime), playbackException.c)
    }
    /**
     * This overload reports the fixed value 1 and does not read error. The overload taking o0_2
     * forwards that exception's c field instead.
     */
    fun onPlayerError(eventTime: Z0.a_2, error: Y0.n) {
        onPlayerError(getEventTime(eventTime), 1)
    }
    fun onRepeatModeChanged(eventTime: Z0.a_2, repeatMode: Int) {}
    fun onShuffleModeChanged(eventTime: Z0.a_2, shuffleModeEnabled: Boolean) {}
    override fun onIsLoadingChanged(eventTime: Z0.a_2, isLoading: Boolean) {}
    override fun onTracksChanged(eventTime: Z0.a_2, tracks: M0_2) {}
    override fun onMediaItemTransition(eventTime: Z0.a_2, mediaItem: Z?, reason: Int) {}
    fun onPlaylistMetadataChanged(eventTime: Z0.a_2, playlistMetadata: b0_2) {}
    override fun onPlayerReleased(eventTime: Z0.a_2) {}
    override fun onEvents(player: u0_2, events: Z0.b_2) {}
    /**
     * Only the Surface overload forwards. This overload, taking Any, ignores the event.
     */
    override fun onRenderedFirstFrame(eventTime: Z0.a_2, output: Any, renderTimeMs: Long) {}
    fun onRenderedFirstFrame(eventTime: Z0.a_2, surface: Surface) {
        onRenderedFirstFrame(getEventTime(eventTime), surface)
    }
    fun onDeviceInfoChanged(eventTime: Z0.a_2, deviceInfo: m_2) {}
    /**
     * Video size is recorded only from the width and height overload. This overload, taking v_2,
     * has an empty body.
     */
    override fun onVideoSizeChanged(eventTime: Z0.a_2, videoSize: v_2) {}
    override fun onVideoSizeChanged(
        eventTime: Z0.a_2,
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float,
    ) {
        // Width, height, rotation and pixel ratio are passed through unchanged, with no rotation
        // applied.
        onVideoSizeChanged(getEventTime(eventTime), width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
    }
    override fun onPlayerErrorChanged(eventTime: Z0.a_2, error: o0_2?) {}
    override fun onMediaMetadataChanged(eventTime: Z0.a_2, mediaMetadata: b0_2) {}
    override fun onVideoFrameProcessingOffset(eventTime: Z0.a_2, totalProcessingOffsetUs: Long, frameCount: Int) {
        // totalProcessingOffsetUs stays in microseconds. No unit conversion happens before
        // forwarding.
        onVideoFrameProcessingOffset(getEventTime(eventTime), totalProcessingOffsetUs, frameCount)
    }
    /**
     * This three-argument overload forwards the decoder name and duration. The four-argument
     * overload with initializedTimestampMs has an empty body.
     */
    override fun onVideoDecoderInitialized(eventTime: Z0.a_2, decoderName: String, initializationDurationMs: Long) {
        onVideoDecoderInitialized(getEventTime(eventTime), decoderName, initializationDurationMs)
    }
    override fun onVideoDecoderInitialized(eventTime: Z0.a_2, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {}
    override fun onVideoDecoderReleased(eventTime: Z0.a_2, decoderName: String) {}
    override fun onAudioDecoderInitialized(eventTime: Z0.a_2, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {}
    @Deprecated("Deprecated in Java")
    override fun onAudioDecoderInitialized(eventTime: Z0.a_2, decoderName: String, initializationDurationMs: Long) {}
    override fun onAudioDecoderReleased(eventTime: Z0.a_2, decoderName: String) {}

    companion object {
        /**
         * Changing this value breaks compatibility with data serialized under it.
         */
        private const val serialVersionUID = 8895625645709092032L
        private const val TAG = "ExoPlayerAnalyticsListener"

        /**
         * Builds a new LocationPermissionAction for every callback from the fields of eventTime.
         * Each converted overload receives this copy instead of the incoming object. The timeline
         * and its window count are read from the same field f, so the count always describes that
         * timeline.
         */
        private fun getEventTime(clientEnvelope: Z0.a_2): LocationPermissionAction {
            val timelineWrapper = StartCallback().apply {
                this.timeline = clientEnvelope.f
                this.windowCount = clientEnvelope.f.p()
            }

            return LocationPermissionAction().apply {
                this.timeMs = clientEnvelope.a_3
                this.timeline = timelineWrapper
                this.windowIndex = clientEnvelope.g
                this.mediaPeriodId = clientEnvelope.e
                this.positionMs = clientEnvelope.i
                this.totalBufferedMs = clientEnvelope.j
            }
        }

        private fun getEventInfo(loadEventInfo: MediaSourceEventListener.LoadEventInfo): DataSourceHolder =
            DataSourceHolder(loadEventInfo)

        private fun getMediaLoadData(mediaLoadData: MediaSourceEventListener.MediaLoadData): MediaLoadInfo =
            MediaLoadInfo(mediaLoadData)

        private fun getVideoFormat(videoFormat: J): VideoFormatInfo =
            VideoFormatInfo(videoFormat)

        /**
         * One ScrollBinding class wraps both B1 load types. It is returned as EventInfo here and
         * as MediaLoad in the next helper.
         */
        private fun getEventInfo(loadInfo: B1.m_2): EventInfo = ScrollBinding(loadInfo)

        private fun getMediaLoadData(mediaLoadData: B1.r_2): MediaLoad = ScrollBinding(mediaLoadData)
    }
}
