package playback

import com.google.android.exoplayer2.Timeline

/** The timeline of a player event with its window count. */
class StartCallback {
    var timeline: Timeline? = null
    /**
     * Zero until a caller sets it; it is not derived from timeline here.
     */
    var windowCount = 0
}
