/*
 * One traceroute target: endpoint string, IP address string and a forceUseIpAddress flag.
 */
package app.evrovia

data class TracerouteEndpoint(
    val endpoint: String,
    val ipAddress: String,
    val forceUseIpAddress: Boolean
)
