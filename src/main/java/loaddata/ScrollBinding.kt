/*
 * Adapts one ExoPlayer load callback argument to the player-neutral EventInfo and MediaLoad
 * interfaces that BaseListener reads. Each instance wraps only one of the two library objects, so
 * the other interface's properties return fallback values.
 */
package loaddata

import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import measurement.EventInfo
import measurement.MediaLoad
import player.VideoFormatInfo

/** Wraps the library's load event info or media load data as the listener's own types. */
class ScrollBinding private constructor(
    private val loadEventInfo: LoadEventInfo?,
    private val mediaLoadData: MediaLoadData?
) : EventInfo, MediaLoad {
    /**
     * An instance built this way answers trackType with -1 and format with null.
     */
    constructor(loadEventInfo: LoadEventInfo) : this(loadEventInfo, null)
    constructor(mediaLoadData: MediaLoadData) : this(null, mediaLoadData)

    /**
     * 0 when wrapping media load data, so adding it to running totals changes nothing.
     */
    override val bytesLoaded: Long get() = loadEventInfo?.bytesLoaded ?: 0L
    override val loadDurationMs: Long get() = loadEventInfo?.loadDurationMs ?: 0L
    override val trackType: Int get() = mediaLoadData?.trackType ?: -1
    /**
     * Builds a new VideoFormatInfo on every read, and gives null when there is no track format.
     */
    override val format: VideoFormatInfo? get() = mediaLoadData?.trackFormat?.let { VideoFormatInfo(it) }
}
