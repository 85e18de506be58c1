/*
 * Wraps the HttpHeadLatencyEndpoint records in one ArrayList, which stays mutable even though the
 * reference is fixed.
 */
package app.evrovia

data class HttpHeadLatencyConfig(
    val endpointList: ArrayList<HttpHeadLatencyEndpoint>
)
