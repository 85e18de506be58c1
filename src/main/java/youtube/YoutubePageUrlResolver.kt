/*
 * Resolves a video resource to a media URL by fetching a page and matching a pattern against it.
 * The address is pageUrl, or the passed urlFormat when pageUrl is empty, with the resource
 * formatted into it and the configured headers sent along.
 */
package youtube

import app.http.HttpClient
import data.DataProvider
import device.triggers.NetworkStateRepository
import io.sentry.E0_2
import monitoring.ErrorReporter
import request.RequestOptions
import videoplayer.ResolvedUrl

/** Loads the video's page and takes the media URL from it: the first group of the configured pattern. */
class YoutubePageUrlResolver(
    val networkDetector: NetworkStateRepository,
    val httpClient: HttpClient,
    val quality: String,
    val resolution: String?,
    val requestOptions: RequestOptions,
    val patternHolder: E0_2,
    val pageUrl: String,
    val errorReporter: ErrorReporter
) : DataProvider() {
    override fun resolve(resource: String, urlFormat: String): ResolvedUrl? = try {
        val page = httpClient.get2(String.format(pageUrl.ifEmpty { urlFormat }, resource), HashMap(requestOptions.headers))
        val matcher = patternHolder.c!!.matcher(page ?: "")
        // No match gives null. A match whose first group took no part gives a ResolvedUrl with an
        // empty url, for which hasUrl() is false.
        if (matcher.find()) ResolvedUrl(matcher.group(1) ?: "") else null
    } catch (e: Exception) {
        errorReporter.report(e)
        null
    }
}
