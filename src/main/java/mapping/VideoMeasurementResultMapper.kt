package mapping

import app.live.check.LiveStreamProbe

/** The YouTube probe of the remote resolver: a YouTube URL needs no further check. */
class VideoMeasurementResultMapper : LiveStreamProbe {
    /**
     * Every URL passes, so this probe never rejects a stream.
     */
    override fun isUrlAllowed(url: String): Boolean = true
}
