package serverresponse

/** How a server-response test ended; [value] is what the result reports. */
enum class ServerResponseStatus(val value: Int) {
    /**
     * Results carry these numbers, so changing one changes what results mean.
     */
    COMPLETED(0),
    ERROR(1),
    TIMEOUT(2),
    DNS_ERROR(3),
    SOCKET_OPEN_FAILURE(4),
    SEND_PACKET_ERROR(5),
    CONNECTION_CHANGED(6)
}
