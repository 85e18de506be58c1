/*
 * Pairs a server string with its latitude and longitude coordinates.
 */
package app.evrovia

data class ServerResponseTestServer(
    val latitude: Double,
    val longitude: Double,
    val server: String
)
