package permission

/**
 * The video test that a VideoTestComponents set belongs to: the player's listener records the
 * playback here (load, first frame, buffering, format, errors) as the run goes.
 */
open class CoarsePermissionState {
    var startTimeMs = -1L
    var timeToFirstFrameMs = -1L
    var bufferingStartMs = -1L
    var bufferingTimeMs = 0L
    var bufferingCount = 0
    var playingSinceMs = -1L
    var playingTimeMs = 0L
    var bytesDownloaded = 0L
    var downloadDurationMs = 0L
    var loadErrors = 0
    var bitrateEstimate = 0L
    var droppedFrames = 0
    var qualityChanges = 0
    var mimeType: String? = null
    var codec: String? = null
    var bitrate = 0
    var videoWidth = 0
    var videoHeight = 0
    var playbackSpeed = 1f
    var errorCode = 0
    val events = StringBuilder()

    fun logEvent(name: String, timeMs: Long?) {
        if (events.isNotEmpty()) events.append(',')
        events.append('"').append(name).append("\":").append(timeMs ?: System.currentTimeMillis())
    }

    /** Called when the playback has ended; the player finishes the run from here. */
    open fun onPlaybackEnded() {}
}
