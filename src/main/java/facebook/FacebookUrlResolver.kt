package facebook

import app.http.HttpClient
import data.DataProvider
import device.triggers.NetworkStateRepository
import monitoring.ErrorReporter
import videoplayer.ResolvedUrl

/**
 * Stand-in: Facebook's video URL resolution is an outside service that this machine can't reach,
 * so this resolver finds no media URL (the run then reports EMPTY_URL).
 */
class FacebookUrlResolver(
    val networkDetector: NetworkStateRepository,
    val httpClient: HttpClient,
    val errorReporter: ErrorReporter
) : DataProvider() {
    var quality = FacebookQuality.HD

    /**
     * Returns null for every resource and format, and quality plays no part; callers get no URL.
     */
    override fun resolve(resource: String, urlFormat: String): ResolvedUrl? = null
}
