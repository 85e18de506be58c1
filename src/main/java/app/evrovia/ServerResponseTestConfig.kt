/*
 * Bundles the candidate servers with packet count, size, delay and timeout, plus a default server.
 */
package app.evrovia

data class ServerResponseTestConfig(
    val testServers: ArrayList<ServerResponseTestServer>,
    //packet size in bytes
    val packetSizeBytes: Int,
    val packetCount: Int,
    val timeoutMs: Long,
    val packetDelayMs: Int,
    val testServerDefault: String
)
