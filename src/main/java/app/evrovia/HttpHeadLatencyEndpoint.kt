/*
 * Holds one endpoint's URL, type code, redirect flag and two millisecond timeouts.
 */
package app.evrovia

data class HttpHeadLatencyEndpoint (
    val endpointType: Int,
    val connectionTimeoutMs: Int,
    val url: String,
    val followRedirect: Boolean,
    val testTimeoutMs: Int,
)
