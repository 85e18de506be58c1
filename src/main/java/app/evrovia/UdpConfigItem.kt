/*
 * One named UDP test: ports, packet count, byte sizes, kbps send rate, echo factor and URL.
 */
package app.evrovia

data class UdpConfigItem(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String
)
