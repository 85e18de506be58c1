package videoplayer

/** The media URL that a video run plays. */
open class ResolvedUrl(val url: String) {
    /**
     * Blank or whitespace-only URLs, such as EmptyResolvedUrl's, count as no URL.
     */
    fun hasUrl(): Boolean = url.isNotBlank()
}
