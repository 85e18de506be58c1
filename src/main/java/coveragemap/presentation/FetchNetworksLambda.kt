/*
 * Builds the networks URL from the query bounds, zoom and filter lists, runs one blocking OkHttp
 * call and parses the body with the networks repository. Transport, HTTP-status and JSON failures
 * post ErrorState to the view model and return an empty list instead of throwing.
 */
package coveragemap.presentation

import app.coverage.NetworkQueryParams
import app.coverage.TileUrlFactory
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONException
import java.io.IOException

/** Asks the coverage API for the operator networks seen inside [params]' bounds; runs off the main thread. */
class FetchNetworksLambda(
    private val viewModel: CoverageMapViewModel,
    private val params: NetworkQueryParams
) {

    operator fun invoke(): List<OperatorNetwork> {
        // toHttpUrl runs outside the try below, so a malformed base URL throws
        // IllegalArgumentException to the caller; each list is joined with commas, so ids [3, 7]
        // are sent as "3,7".
        val url = (TileUrlFactory.baseUrl + "/networks").toHttpUrl().newBuilder()
            .addQueryParameter("minLat", params.minLat.toString())
            .addQueryParameter("maxLat", params.maxLat.toString())
            .addQueryParameter("minLng", params.minLng.toString())
            .addQueryParameter("maxLng", params.maxLng.toString())
            .addQueryParameter("zoom", params.zoom.toString())
            .addQueryParameter("networkTypes", params.networkTypes.joinToString(","))
            .addQueryParameter("networkIds", params.networkIds.joinToString(","))
            .build()
        val repository = viewModel.networksRepository
        return try {
            // execute blocks the calling thread; use closes the response even when the status
            // check throws.
            val body = repository.client.newCall(Request.Builder().url(url).build()).execute().use {
                // A non-2xx status becomes IOException so it takes the same error path as a
                // network failure.
                if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                it.body?.string()
            }
            // parseNetworks receives null when the response had no body; a null result becomes an
            // empty list without any error being reported.
            repository.parseNetworks(body) ?: emptyList()
        } catch (e: IOException) {
            // The view model is told of the failure before the empty list is returned.
            viewModel.reportError(ErrorState)
            emptyList()
        } catch (e: JSONException) {
            viewModel.reportError(ErrorState)
            emptyList()
        }
    }
}
