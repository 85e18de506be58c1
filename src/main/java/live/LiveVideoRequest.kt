package live

import platform.Platform

/** What the remote resolver is asked for: a platform's video and its quality. */
data class LiveVideoRequest(val platform: Platform, val quality: String, val resource: String)
