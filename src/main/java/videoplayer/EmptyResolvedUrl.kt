package videoplayer

/** No URL: its resolution found none. */
class EmptyResolvedUrl : ResolvedUrl("")
