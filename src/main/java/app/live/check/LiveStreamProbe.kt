package app.live.check

/** Tells whether a video URL may be probed. */
interface LiveStreamProbe {
    /**
     * True allows the URL to be probed; false means it is not probed.
     */
    fun isUrlAllowed(url: String): Boolean
}
