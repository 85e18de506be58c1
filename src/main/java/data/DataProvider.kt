package data

import videoplayer.ResolvedUrl

/** Gets the video resource that a video test plays: the media URL for a resource and its page format. */
abstract class DataProvider {
    /**
     * A null result means no playable media URL was resolved.
     */
    abstract fun resolve(resource: String, urlFormat: String): ResolvedUrl?
}
