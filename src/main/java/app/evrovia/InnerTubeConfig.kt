/*
 * Holds five plain strings: a URL, key, client name, client version and user agent.
 */
package app.evrovia

data class InnerTubeConfig (
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String,
)
