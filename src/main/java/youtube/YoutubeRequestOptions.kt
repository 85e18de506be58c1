package youtube

import request.RequestOptions

/** The configured page headers. */
class YoutubeRequestOptions(override val headers: Map<String, String>) : RequestOptions(4)
