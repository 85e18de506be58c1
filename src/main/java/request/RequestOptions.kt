package request

/** The headers a URL resolver sends with its page request; [kind] is the caller's option set. */
open class RequestOptions(val kind: Int) {
    /**
     * Subclasses override this per kind; the base sends no extra headers.
     */
    open val headers: Map<String, String> get() = emptyMap()
}
