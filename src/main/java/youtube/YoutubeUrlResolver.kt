package youtube

import app.http.HttpClient
import data.DataProvider
import device.triggers.NetworkStateRepository
import monitoring.ErrorReporter
import request.RequestOptions
import videoplayer.ResolvedUrl

/**
 * Stand-in: YouTube's own URL resolution is an outside service that this machine can't reach, so
 * this resolver finds no media URL (the run then reports EMPTY_URL).
 */
class YoutubeUrlResolver(
    val networkDetector: NetworkStateRepository,
    val httpClient: HttpClient,
    val quality: String,
    val resolution: String?,
    val requestOptions: RequestOptions,
    val errorReporter: ErrorReporter
) : DataProvider() {
    /**
     * Returns null for every resource and format and makes no request.
     */
    override fun resolve(resource: String, urlFormat: String): ResolvedUrl? = null
}
