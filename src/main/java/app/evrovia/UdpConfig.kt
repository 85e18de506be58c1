/*
 * Groups UDP test items with an offset flag and an integer completion-method code.
 */
package app.evrovia

data class UdpConfig(
    val udpConfigItems: List<UdpConfigItem>,
    val packetSendingOffsetEnabled: Boolean,
    val testCompletionMethod: Int
)
