package remote

import app.evrovia.ApiSecret
import app.http.HttpClient
import app.live.check.LiveStreamProbe
import device.triggers.NetworkStateRepository
import live.LiveVideoRequest
import monitoring.ErrorReporter
import org.json.JSONObject
import videoplayer.EmptyResolvedUrl
import videoplayer.ResolvedUrl

/**
 * Gets the video resource from the remote resolver, for live and adaptive videos: posts the request
 * to the endpoint, reads the URL from the answer and lets the probe check it.
 */
class RemoteResourceGetter(
    val networkDetector: NetworkStateRepository,
    val httpClient: HttpClient,
    val responseMapper: RemoteUrlResponseMapper,
    val request: LiveVideoRequest,
    val endpoint: String,
    val probe: LiveStreamProbe?,
    val apiSecret: ApiSecret?,
    val errorReporter: ErrorReporter
) {
    fun resolve(resource: String, urlFormat: String): ResolvedUrl = try {
        val body = JSONObject()
            .put("platform", request.platform.name)
            .put("quality", request.quality)
            .put("url", String.format(urlFormat, resource))
        // A null answer is read as an empty object, which yields an empty URL.
        val url = responseMapper.map(httpClient.post(endpoint, body.toString(), HashMap()) ?: "{}")
        // A null probe allows every URL; only an explicit false from the probe rejects one.
        if (url.isEmpty() || probe?.isUrlAllowed(url) == false) EmptyResolvedUrl() else ResolvedUrl(url)
    } catch (e: Exception) {
        errorReporter.report(e)
        EmptyResolvedUrl()
    }
}
